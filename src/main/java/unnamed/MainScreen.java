/*
 * Keeps the dictionary's main screen: a vector of display pieces that it paints as scrolled lines
 * below the input box, key handling and every menu command. addMessage appends text pieces and
 * wraps any that overflow the screen width, and addTranslation splits one dictionary entry into
 * article, headword, bracketed hint and translation pieces, then records a TranslationEntry for
 * it. Lines are counted by Alert pieces whose endsLine is set, and drawMessages, scrollDown,
 * scrollRemaining and showTranslation all skip scrollOffset such lines from the start of the
 * vector. Key events go through mapKeyToChar into a character or a 0xFF00-range control code and
 * then through acceptChar to scrolling, commands or inputBox.handleChar. Lookups and web searches
 * are handed to dict.lookupThread and dict.webSearch, gated by matchMode and the query's first
 * letter.
 */
package unnamed;

import com.utisoft.dict.Dict;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class MainScreen extends Canvas implements CommandListener {

    /**
     * Holds Alert pieces in display order, with a non-drawn TranslationEntry after each entry's
     * pieces; the drawing, scrolling and appending code lock on this vector itself.
     */
    public Vector messages;
    /**
     * Number of whole screen lines scrolled past, counted as endsLine pieces from the start of
     * messages.
     */
    public int scrollOffset = 0;
    private Dict dict;
    public InputBox inputBox;

    public int height, width, linesPerPage = 0;
    public Font boldFont, plainFont, underlinedFont;
    public GlyphRenderer renderer = null;
    /**
     * These colours are read at paint time; the constructor switches them to black and white on a
     * monochrome display.
     */
    public int lineHeight, boldLineHeight, phoneticHeight, backgroundColor = 0xD6E7FF, textColor = 0x000000, accentColor = 0xFF0000, lightColor = 0xFFFFFF, dimColor = 0x7B9EBD;

    public static boolean showNag = false;
    public static int matchMode = 0; // 0 - unregistered, 1 and 2 - registered
    private Image sourceFlag, targetFlag, arrowImage, liveImage;
    public Image seeAlsoImage;

    
    private static final Command
	selectCommand = new Command(Dict.texts[40], Command.SCREEN, 0);
	
    private static final Command
	textOkCommand = new Command(Dict.texts[40], Command.OK, 0);
	
    private static final Command
	swapDirectionCommand = new Command(Dict.texts[2], Command.SCREEN, 1);
	
    private static final Command
	searchCommand = new Command(Dict.texts[49], Command.SCREEN, 2);
	
    private static final Command
	relatedCommand = new Command(Dict.texts[54], Command.SCREEN, 3);
	
    private static final Command
	seeAlsoCommand = new Command(Dict.texts[55], Command.SCREEN, 4);
	
    private static final Command
	exitCommand = new Command(Dict.texts[3], Command.EXIT, 5);
	
    private static final Command
	settingsCommand = new Command(Dict.texts[4], Command.SCREEN, 6);
	
    private static final Command
	helpCommand = new Command(Dict.texts[5], Command.SCREEN, 7);
	
    private static final Command
	infoCommand  = new Command(Dict.texts[31], Command.SCREEN, 8);
	
    private static final Command
	aboutCommand = new Command(Dict.texts[6], Command.SCREEN, 9);
	
    private static final Command
	backCommand = new Command(Dict.texts[7], Command.OK, 0);
	
    private static final Command 
	resumeCommand = new Command(Dict.texts[8], Command.EXIT, 1);
	
    private static final Command 
        newSearchCommand = new Command(Dict.texts[5], Command.SCREEN, 0);
	
    private static final Command 
        searchOkCommand = new Command(Dict.texts[7], Command.OK, 0);
	
    /**
     * Start from the platform's game-action key codes; initKeyCodes may replace them for
     * particular key-code schemes.
     */
    public int leftKey = getKeyCode(Canvas.LEFT), rightKey = getKeyCode(Canvas.RIGHT), upKey = getKeyCode(Canvas.UP), downKey = getKeyCode(Canvas.DOWN), fireKey = getKeyCode(Canvas.FIRE);
    private Displayable previousScreen;
    /**
     * inputPending is set when a web search starts, and while it is set scrollDown requests no
     * more list entries; hasResults is set when a lookup or search is started and cleared by info
     * lines or a refused query.
     */
    public boolean inputPending = false, hasResults = false;
    /**
     * Last mapped character seen by keyRepeated; keyReleased compares against it to tell a held
     * star or pound key from a short press, and 0xFF17 means no held key.
     */
    private char lastKey = 0xFF17;

    public MainScreen(Dict dict) {
        this.dict = dict;
        this.height = getHeight();
        this.width = getWidth();

        // Fonts must exist before buildInfoLines runs, since addMessage measures text with
        // plainFont, boldFont and the glyph renderer.
        initFonts();
        initKeyCodes();

        // matchMode comes from the stored registration key and decides which queries and info
        // lines are allowed.
        matchMode = LookupThread.validateCode(dict.settings.registrationKey, dict.info);

        updateCommands();
        addCommand(swapDirectionCommand);
        addCommand(searchCommand);
        // The related and see-also commands are offered only when LicenseCheck reports no
        // restriction.
        if (!LicenseCheck.isRestricted()) {
            addCommand(relatedCommand);
            addCommand(seeAlsoCommand);
        }
        addCommand(exitCommand);
        addCommand(settingsCommand);
        addCommand(helpCommand);
        addCommand(infoCommand);
        addCommand(aboutCommand);
        setCommandListener(this);

        messages = new Vector();
        inputBox = new InputBox(dict, this);
        
        // Images are loaded before buildInfoLines because the first info line shows liveImage on
        // colour screens; a failed load only reports an error and construction carries on.
        try {
            sourceFlag = Image.createImage("/" + dict.info.sourceLanguage.toLowerCase() + ".png");
            targetFlag = Image.createImage("/" + dict.info.targetLanguage.toLowerCase() + ".png");
            arrowImage = Image.createImage("/arrow.png");
            liveImage =  Image.createImage("/live.png");
            seeAlsoImage =  Image.createImage("/see-also.png");
	} catch (IOException e) {
            dict.showError("Error loading images.");
            e.printStackTrace();
	}

        buildInfoLines();
        if (!dict.display.isColor()) {
            backgroundColor = 0xffffff;
            textColor = 0x000000;
            accentColor = 0x000000;
            lightColor = 0xffffff;
            dimColor = 0x000000;
        }
        
    }

    /**
     * selectCommand matters only with negative key codes: it is added when automatic search is off
     * and removed when it is on.
     */
    public final void updateCommands() {
        if (dict.negativeKeyCodes) {
            if (!dict.settings.isAutoSearch()) {
                addCommand(selectCommand);
            } else {
            	removeCommand(selectCommand);
            }
        }
    }

    public final void initFonts() {
        plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, dict.settings.getFontSize());
        lineHeight = plainFont.getHeight();
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, dict.settings.getFontSize());
        boldLineHeight = boldFont.getHeight();
        underlinedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, dict.settings.getFontSize());
        renderer = new GlyphRenderer(dict.settings.getPhoneticFont());
        // The renderer's glyph height is the row height of phonetic pieces.
        phoneticHeight = renderer.height;
        // One line less than the page holds is used; for example a height of 208 with a 16-pixel
        // font gives 208 / 16 - 1 = 12 lines.
        linesPerPage = height / plainFont.getHeight() - 1;
    }

    public final void buildInfoLines() {
        Alert a;
        // Colour screens get an image-only piece as the first line, monochrome screens a text
        // piece.
        if (dict.display.isColor())  {
            a = new Alert(liveImage); 
            a.indent = 1;
            a.topOffset = 1;
        } else {
            a = new Alert("LIVE Dictionary");
        }
        addMessage(a);
        if (showNag)  {
            a = new Alert("Development of this application took a lot of time. Please, don't steal it!");
            addMessage(a);
            a = new Alert("Only losers crack Java applications, it's too simple!");
            addMessage(a);
        }

        // The third character of the edition picks the level name, for example 'b' gives "Normal"
        // through levelName.
        a = new Alert(  dict.info.sourceLanguage + "-" + dict.info.targetLanguage + " " + levelName(dict.info.edition.charAt(2)) + " (" + dict.info.revision + ")", false);  
        a.indent = 3; 
        addMessage(a);
        a = new Alert(Dict.texts[60] + "2.03", false);
        a.indent = 3;
        addMessage(a);
        // Builds the feature list from the addon text and the teacher label, joined with ", ";
        // when neither applies texts[63] is shown instead.
        String s = "";
        if (dict.info.hasAddon) {
            s += Dict.texts[62];
        }
        if (!LicenseCheck.isRestricted()) {
            if (s.length() > 0) {
                s += ", ";
            }
            s += "LIVE Teacher";
        }
        if (s.length() == 0) {
            s = Dict.texts[63];
        }
        a = new Alert(Dict.texts[61] + s, false);
        a.indent = 3;
        a.wrapIndent=3;
        addMessage(a);

        MainScreen screen;
        // The last Alert built in each branch is not added inside it but by screen.addMessage
        // after the branches.
        if (matchMode > 0) {
            if (dict.settings.registrationKey.length() != 15) {
                screen =this;
                a = new Alert("Development of this application costed a lot of time. Please, don't steal it, and buy a legal version!");
            } else {
                a = new Alert(Dict.texts[1], true);
                a.indent = 3;
                addMessage(a);
                // With a 15-character key, the first six characters are shown lowercased, followed
                // by an internet-mode line using texts[34] for matchMode 2 and texts[35]
                // otherwise.
                a = new Alert(dict.settings.registrationKey.substring(0,6).toLowerCase());
                a.indent=10;
                addMessage(a);
                String mode = "Internet: " + Dict.texts[35];
                if (matchMode == 2) {
                    mode = "Internet: " + Dict.texts[34];
                }
                a = new Alert(mode);
                a.indent=10;
                screen =this;
            }
        } else {
            a = new Alert(Dict.texts[0], true);
            a.indent = 3;
            screen =this;
        }
	
	screen.addMessage(a);

        a = new Alert("www.vendor.example");
        a.indent = 3;
        addMessage(a);
        
        if (dict.installPending) {
            a = new Alert(Dict.texts[48]);
            a.indent = 3;
            addMessage(a);
        }
        // Info lines are not search results, so hasResults is cleared after them.
        hasResults = false;
    }

    private void initKeyCodes() {
        // Each branch fixes the codes for one key scheme; -123454321 is assigned to the keys a
        // scheme leaves out, so those directions match only a key that reports that same code.
        if (dict.negativeKeyCodes) {
            upKey = -1;
            downKey = -2;
            leftKey = -3;
            rightKey = -4;
            fireKey = -10;
        } else if (dict.sonyEricssonKeys) {
            upKey = -1;
            downKey = -2;
            fireKey = -5;
            leftKey = -123454321;
            rightKey = -123454321;
        } else {
            // Navigation reported as digits: use * and # instead
            if ((leftKey >= KEY_NUM0 && leftKey <= KEY_NUM9) || (downKey >= KEY_NUM0 && downKey <= KEY_NUM9)) {
                // Left and down move to star and pound, but mapKeyToChar tests those keys in its
                // digit switch first, so they yield 0xFF0A and 0xFF0B rather than the direction
                // codes.
                leftKey = KEY_STAR;
                downKey = KEY_POUND;
                upKey = -123454321;
                rightKey = -123454321;
                fireKey = -123454321;
            }
        }
    }

    private void drawLangLabel(Graphics g) {
        int y = height;
        int x = width;

        // The label is anchored at the bottom-right corner, moved 11 pixels left when a scrollbar
        // takes the right edge.
        if (dict.hasScrollbar) {
            x -= 11;
        }
        if (dict.display.isColor()) {
            Image fromFlag = sourceFlag;
            Image toFlag = targetFlag;
            // Direction 2 swaps the flags, so the language looked up from is always drawn on the
            // left of the arrow.
            if (dict.direction == 2) {
                fromFlag = targetFlag;
                toFlag = sourceFlag;
            }
            g.setColor(backgroundColor);
            // The offsets mirror the three drawImage calls below, whose x values are right edges
            // because of the BOTTOM|RIGHT anchor.
            g.fillRect(x-1-18-2-10-3-18-1, y-12-2, x,y);
            g.drawImage(toFlag, x-1, y-1, Graphics.BOTTOM|Graphics.RIGHT);
            g.drawImage(arrowImage, x-1-18-2, y-1, Graphics.BOTTOM|Graphics.RIGHT);
            g.drawImage(fromFlag, x-1-18-2-10-3, y-1, Graphics.BOTTOM|Graphics.RIGHT);
        } else {
            String lang;
            // Monochrome screens show the direction as text such as "A->B" in the small system
            // font, drawn over a cleared box of its size.
            if (dict.direction == 1) {
                lang = dict.info.sourceLanguage + "->" + dict.info.targetLanguage;
            } else {
                lang = dict.info.targetLanguage + "->" + dict.info.sourceLanguage;
            }

            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(font);
            int labelWidth = font.stringWidth(lang);
            int labelHeight = font.getHeight();
            g.setColor(backgroundColor);
            g.fillRect(x-2-labelWidth,y-labelHeight, labelWidth+2, labelHeight);
            g.setColor(textColor);
            g.drawString(lang, x-labelWidth, y-labelHeight, Graphics.TOP|Graphics.LEFT);
        }
    }

    private void drawMessages(Graphics g) {
        try {
            Alert a;
            String line;
            synchronized (messages) {
                // Drawing starts directly under the input box, which paint draws afterwards over
                // the same area.
                int xOffset = 0, yOffset = inputBox.getBottom(), rowHeight = 0, skipped = 0, i;
                g.setColor(textColor);
                // Skip the lines scrolled out of view
                for (i = 0; skipped < scrollOffset && i < messages.size(); i++) {
                    if (messages.elementAt(i) instanceof Alert) {
                        a = (Alert)messages.elementAt(i);
                        if (a.endsLine) {
                            skipped++;
                        }
                    }
                }
	
                // Each piece is drawn at xOffset plus its indent, and xOffset then advances by the
                // indent plus the drawn width, so the pieces of one line follow each other.
                for (; i < messages.size(); i++) {
                    if (messages.elementAt(i) instanceof Alert) {
                        a = (Alert)messages.elementAt(i);
                        line = a.text;
                        if (line != null) {
                            int h, w;
	    
                            if (a.phonetic) {
                                // Phonetic text is centred in the row height reached so far; for
                                // example rowHeight 18 and phoneticHeight 12 give an offset of 3,
                                // and as the first piece of a row (rowHeight 0) it gets offset 0.
                                int offs = (rowHeight-phoneticHeight)/2;
                                if (offs<0) {
                                    offs = 0;
                                }
                                renderer.drawString(line, xOffset+a.indent, yOffset + a.topOffset + offs, g);
                                h = phoneticHeight;
                                w = renderer.stringWidth(line);
                            } else {
                                Font f;
                                if (a.bold) {
                                    f = boldFont;
                                    h = boldLineHeight;
                                } else {
                                    f = plainFont;
                                    h = lineHeight;
                                }
                                g.setFont(f);
                                g.drawString(line, xOffset+a.indent, yOffset + a.topOffset, Graphics.TOP|Graphics.LEFT);
                                w = f.stringWidth(line);
                            }
                            xOffset += a.indent + w;
                            h+=a.topOffset;
                            if (h > rowHeight) {
                                rowHeight = h;
                            }
                        }
                        // A piece may carry both text and an image; the image follows the text on
                        // the same line.
                        Image img = a.image;
                        if (img != null) {
                            g.drawImage(img, xOffset+a.indent, yOffset + a.topOffset, Graphics.TOP|Graphics.LEFT);
                            xOffset += a.indent + img.getWidth();
                            if (img.getHeight() > rowHeight) {
                                rowHeight = img.getHeight();
                            }
                        }
                        // Only an endsLine piece moves down, by the tallest piece seen in the
                        // line, and resets the column.
                        if (a.endsLine) {
                            yOffset += rowHeight;
                            xOffset = 0;
                            rowHeight = 0;
                        }
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    /**
     * The pair is swapped for direction 1 with pair order 1 and for direction 2 with pair order 0,
     * so the teacher receives them in the order the setting asks for.
     */
    private void showPair(String a, String b) {
        if ((dict.direction == 1 && dict.settings.getPairOrder() == 1) || (dict.direction == 2 && dict.settings.getPairOrder()==0)) {
            String t = a;
            a = b;
            b = t;
        }
        dict.teacher.addPair(this, a, b);
    }

    /**
     * Finds the first source entry below the scrolled-off lines and joins the target entries after
     * it with " / " until the next source entry; target entries before that first source entry are
     * ignored, and false means no source entry was visible.
     */
    private boolean showTranslation() {
        boolean result = false;
        synchronized (messages) {
            String a = "", b = "";
            int i, skipped = 0;
            Object obj;
            Alert alert;
            for (i = 0; skipped < scrollOffset && i < messages.size(); i++) {
                obj = messages.elementAt(i);
                if (obj instanceof Alert) {
                    alert = (Alert)obj;
                    if (alert.endsLine) {
                        skipped++;
                    }
                }
            }
            
            for (; i < messages.size(); i++) {
                obj = messages.elementAt(i);
                if (obj instanceof TranslationEntry) {
                    TranslationEntry entry = (TranslationEntry)obj;
                    if (entry.type == TranslationEntry.sourceType) {
                        if (a.length()>0) {
                            // End of grouping
                            showPair(a,b);
                            return true;
                        } else {
                            a = entry.text;
                        }
                    } else if (a.length()>0) {
                        if (b.length()>0) {
                            b+=" / ";
                        }
                        b+=entry.text;
                    }

                }
            }
            // The last group on screen has no following source entry, so it is sent when the
            // vector runs out.
            if (a.length()>0) {
                showPair(a,b);
                result = true;
            }
        }
        return result;
    }


    /**
     * Counts endsLine Alert pieces over the whole vector; callers hold the messages lock around
     * it.
     */
    private int countVisibleLines() {
        int k = 0, i;
        Alert a;
        for (i = 0; i < messages.size(); i++) {
            Object obj = messages.elementAt(i);
            if (obj instanceof Alert) {
                a = (Alert)obj;
                if (a.endsLine) {
                    k++;
                }
            }
        }
        return k;
    } 

    /**
     * Lines left below the current page; for example 30 lines, 12 per page and offset 10 give 8,
     * and the result goes negative near the end.
     */
    public final int scrollRemaining() {
        int result;
        synchronized (messages) {
            int k = countVisibleLines();
            result = k - linesPerPage - scrollOffset;
        }
        return result;
    }

    /**
     * The background is cleared first, and the language label is drawn last so it covers the
     * bottom-right corner of the text.
     */
    public final void paint(Graphics g) {
        g.setFont(boldFont);
        g.setColor(backgroundColor);
        g.fillRect(0, 0, width, height);

        drawMessages(g);
        inputBox.paint(g);

        drawLangLabel(g);
    }


    // Maps a key code to a character or to one of the 0xFF00-0xFF17 control codes
    private char mapKeyToChar(int keyCode) {
        // The special keyboards return at once, while the qwerty, extended and other key tables
        // return only on a nonzero result and otherwise fall through to the digit and direction
        // checks.
        if (dict.czechKeyboard) {
            return mapCzechKey(keyCode, "CZ");
        }
        if (dict.reducedQwerty) {
            return mapReducedKey(keyCode);
        }
        char c;
        if (dict.qwertyKeys && (c = mapQwertyKey(keyCode)) != 0) {
            return c;
        }
        if (dict.extendedKeyCodes && (c = mapExtendedKey(keyCode)) != 0) {
            return c;
        }
        if (dict.sonyEricssonKeys && (c = mapSonyEricssonKey(keyCode)) != 0) {
            return c;
        }

			// Digit keys map to 0xFF00 plus the digit. '*' maps to 0xFF0A and '#' to 0xFF0B, which
			// keyPressed holds back until release.
			switch (keyCode) {
				case KEY_NUM0:
						return 0xFF00;
				case KEY_NUM1:
						return 0xFF01;
				case KEY_NUM2:
						return 0xFF02;
				case KEY_NUM3:
						return 0xFF03;
				case KEY_NUM4:
						return 0xFF04;
				case KEY_NUM5:
						return 0xFF05;
				case KEY_NUM6:
						return 0xFF06;
				case KEY_NUM7:
						return 0xFF07;
				case KEY_NUM8:
						return 0xFF08;
				case KEY_NUM9:
						return 0xFF09;
				case KEY_POUND:
						return 0xFF0B;
				case KEY_STAR:
						return 0xFF0A;
			}
			
			
            // Direction keys are compared after the digit switch, so a direction key that reports
            // a digit or star or pound code maps as that key.
            if (keyCode == upKey) {
                return 0xFF11;
            } else if (keyCode == downKey) {
                return 0xFF12;
            } else if (keyCode == leftKey) {
                return 0xFF14;
            } else if (keyCode == rightKey) {
                return 0xFF10;
            } else if (keyCode == fireKey) {
                return 0xFF13;
            }
            // Workarounds
            if (dict.altClearKey && keyCode ==-8) {
                return 0xFF14;
            }
            if (dict.negativeKeyCodes && keyCode ==-8) {
                return 0xFF14;
            }
            if (keyCode ==8) {
                return 0xFF14;
            }
            // Other positive codes pass through as their character, for example 97 gives 'a';
            // unmatched negative codes give 0xFF17.
            if (keyCode > 0) {
                return (char)keyCode;
            }
        return 0xFF17;
    }

    private char mapCzechKey(int keyCode, String layout) {
        // Only the "CZ" layout has a table: digit codes 48 to 57 except 49, and several
        // accented-letter codes, are mapped to other characters, and anything else falls through
        // to the checks below.
        if (layout.equals("CZ")) {
            switch (keyCode) {
                case 48:
                    return 0x00E9;
                case 49:
                    return '1';
                case 50:
                    return 0x011B;
                case 51:
                    return 0x0161;
                case 52:
                    return 0x010D;
                case 53:
                    return 0x0159;
                case 54:
                    return 0x017E;
                case 55:
                    return 0x00FD;
                case 56:
                    return 0x00E1;
                case 57:
                    return 0x00ED;
                case 59:
                    return 0x016F;
                case 225:
                    return 0x00E1;
                case 233:
                    return 0x00E9;
                case 237:
                    return 0x00ED;
                case 250:
                    return 0x00FA;
                case 253:
                    return 0x00FD;
                case 269:
                    return 0x010D;
                case 271:
                    return 0x010F;
                case 283:
                    return 0x011B;
                case 328:
                    return 0x0148;
                case 345:
                    return 0x0159;
                case 353:
                    return 0x0161;
                case 357:
                    return 0x0165;
                case 367:
                    return 0x016F;
                case 382:
                    return 0x017E;
                default:
                    break;
            }
        }
        if (keyCode == 8) {
            return 0xFF14;
        }
        if (keyCode == upKey) {
            return 0xFF11;
        }
        if (keyCode == downKey) {
            return 0xFF12;
        }
        // Here left maps to 0xFF0F, which acceptChar keeps out of text-box input, whereas
        // mapKeyToChar maps left to 0xFF14.
        if (keyCode == leftKey) {
            return 0xFF0F;
        }
        if (keyCode == rightKey) {
            return 0xFF10;
        }
        if (keyCode == fireKey) {
            return 0xFF13;
        }
        if (keyCode > 0) {
            return (char)keyCode;
        }
        return 0xFF17;
    }

    private char mapReducedKey(int keyCode) {
        // Digit, star and pound codes are remapped to letters, for example 49 gives 'r' and 42
        // gives 'u'; both 10 and -5 give the fire code and 64 gives 0xFF0C.
        switch (keyCode) {
            case -5:
                return 0xFF13;
            case -4:
                return 0xFF10;
            case -3:
                return 0xFF0F;
            case -2:
                return 0xFF12;
            case -1:
                return 0xFF11;
            case 8:
                return 0xFF14;
            case 10:
                return 0xFF13;
            case 32:
                return ' ';
            case 35:
                return 'j';
            case 39:
                return '.';
            case 42:
                return 'u';
            case 44:
                return ',';
            case 46:
                return '.';
            case 48:
                return 'm';
            case 49:
                return 'r';
            case 50:
                return 't';
            case 51:
                return 'y';
            case 52:
                return 'f';
            case 53:
                return 'g';
            case 54:
                return 'h';
            case 55:
                return 'v';
            case 56:
                return 'b';
            case 57:
                return 'n';
            case 59:
                return ';';
            case 64:
                return 0xFF0C;
            case 97:
                return 'a';
            case 99:
                return 'c';
            default:
                if (keyCode > 0) {
                    return (char)keyCode;
                }
                return 0xFF17;
        }
    }

    private static char mapQwertyKey(int keyCode) {
        // Letter keys reported as negative codes
        if (keyCode <= -64 && keyCode >= -89) {
            // The negative range maps linearly onto lowercase letters: -64 gives 97 ('a') and -89
            // gives 122 ('z').
            return (char)((-keyCode)+33);
        }
        // A result of 0 means no match, so mapKeyToChar goes on to its other checks.
        switch (keyCode) {
            case -98:
            case -97:
                // Space
                return ' ';
            case -96:
                return 0xFF0C;
            case -90:
                return 0xFF14;
            default:
                return 0;
        }
    }

    private static char mapExtendedKey(int keyCode) {
        switch (keyCode) {
            case -57380:
                return 0xFF10;
            case -57379:
                return 0xFF0F;
            case -57378:
                return 0xFF12;
            case -57377:
                return 0xFF11;
            // This code is forced to 0xFF17, so it is not passed through as a positive character
            // code.
            case 59440:
                return 0xFF17;
            default:
                return 0;
        }
    }

    private static char mapSonyEricssonKey(int keyCode) {
        switch (keyCode) {
            case -39:
                return 0xFF12;
            case -38:
                return 0xFF11;
            default:
                return 0;
        }
    }

 
    private void acceptChar(char c) {
	 
        // In text-box mode any code except left, up, down and clear opens a system TextBox (up to
        // 13 characters) seeded with the current input; textOkCommand reads it back.
        if (dict.settings.isTextBoxInput() && c != 0xFF0F && c!=0xFF11 && c!=0xFF12 && c!=0xFF14) {
            TextBox textInputBox = new TextBox(Dict.texts[41], inputBox.text, 13, TextField.ANY);
            textInputBox.addCommand(textOkCommand);
            textInputBox.setCommandListener(this);
            dict.display.setCurrent(textInputBox);
            return;
        }
		// Up and down scroll, and 0xFF16, 0xFF0D and 0xFF0E are routed to the exit, related and
		// see-also commands.
		if (c == 0xFF11) {
			scrollUp();
			return;
		} else if (c == 0xFF12) {
			scrollDown();
			return;
		} else if (c == 0xFF16) { 
			commandAction(exitCommand, null);
			return;
		} else if (c == 0xFF0D) { 
			commandAction(relatedCommand, null);
			return;
		} else if (c == 0xFF0E) { 
			commandAction(seeAlsoCommand, null);
			return;
		} else if (!showNag) {
			inputBox.handleChar(c);
        }
    }


    public final synchronized void keyPressed(int keyCode) { // Synchronized for lastKey
	  
		// lastKey is cleared on every press so that a release after a short press is not taken for
		// the end of a held key.
		lastKey = 0xFF17;
		char c = mapKeyToChar(keyCode);
		// Star and pound are not acted on here; keyReleased or keyRepeated decides what they mean.
		if (c == 0xFF0A || c == 0xFF0B) {
			// Wait for release
		} else {
			acceptChar(c);
		}
    }

 
    public final synchronized void keyRepeated(int keyCode) { // Synchronized for lastKey
		char c = mapKeyToChar(keyCode);
		// Recording the repeated code lets keyReleased skip the short-press action for star and
		// pound.
		lastKey = c;
		if (c == 0xFF11) {
			scrollUp();
			return;
		} else if (c == 0xFF12) {
			scrollDown();
			return;
		} else if (c == 0xFF14) {
			// Holding clear sends 0xFF15 on each repeat, holding star sends 0xFF0D (related) and
			// holding pound sends 0xFF0E (see also).
			acceptChar((char)(0xFF15));
		}
		if (c == 0xFF0A) {
			acceptChar((char)(0xFF0D));
		}
		if (c == 0xFF0B) {
			acceptChar((char)(0xFF0E));
		}
    }

    public final void keyReleased(int keyCode) {
			
		char c = mapKeyToChar(keyCode);
		// A star or pound release sends its code only when no repeat was seen for it, so each
		// short press gives one character.
		if (c == 0xFF0A && lastKey != 0xFF0A) {
			acceptChar((char)(0xFF0A));
		}
		if (c == 0xFF0B && lastKey != 0xFF0B) {
			acceptChar((char)(0xFF0B));
		}
		lastKey = 0xFF17;
    }
    
    private void scrollUp() {
        if (scrollOffset > 0) {
            scrollOffset--;
        }
        repaint();
    }
    
    /**
     * The offset stops at the line count minus 2, so at least two lines stay visible; with 30
     * lines the largest offset is 28.
     */
    private void scrollDown() {
		synchronized(messages) {
			int k = countVisibleLines();
			if (scrollOffset < k - 2) {
				scrollOffset++;
			}
		}		
		// When fewer than five rows remain below the page and no search is waiting, LIST is posted
		// to the lookup thread.
		if (scrollRemaining() < 5 && !inputPending) {
			dict.lookupThread.postCommand(LookupThread.LIST);
		}
		repaint();
    }

    /**
     * Each command is checked in its own if, so exactly one branch runs for a given command
     * object.
     */
    public final void commandAction(Command c,  Displayable displayable) {
        if (c == exitCommand) {
            dict.destroyApp(false);
            dict.notifyDestroyed();
        }
        if (c == swapDirectionCommand) {
            if (dict.direction == 1) {
                dict.direction = 2;
            } else {
                dict.direction = 1;
            }
			
            // Swapping direction clears the input and asks the lookup thread to reset before any
            // new lookup is posted.
            inputBox.reset();
			
            dict.lookupThread.resetRequested = true;
			
            if (dict.settings.isAutoSearch()) {
				// Without registration only words below 'f' are looked up
				if (matchMode > 0 || (inputBox.text.length() > 0 && LookupThread.foldAccent(inputBox.text.charAt(0)) < 'f') 
									  || inputBox.text.length() == 0) {
					hasResults = true;
					dict.lookupThread.postCommand(LookupThread.LOOKUP);				
				} else {
						messages.removeAllElements();
						scrollOffset = 0;
						Alert a = new Alert(Dict.texts[19], false);
						a.wrapIndent = 3;
						a.indent = 3;
						addMessage(a);
						hasResults = false;
				}
            }
        }
        // When no teacher is loaded, dict.loadTeacher receives this screen and the command;
        // otherwise the visible entry is sent, with a texts[64] notice when there is none.
        if (c == relatedCommand) {
            if (dict.teacher == null) {
                dict.loadTeacher(this, relatedCommand);
            } else if (!showTranslation()) {
                dict.showNotice(Dict.texts[64], this);
            }
        }
        if (c == seeAlsoCommand) {
            if (dict.teacher == null) {
                dict.loadTeacher(this, seeAlsoCommand);
            } else {
				dict.teacher.showSeeAlso();
            }
        }
        if (c == settingsCommand) {
            dict.settings.prepareForm();
            dict.display.setCurrent(dict.settings.form);
        }
        if (c == aboutCommand) {
            // The value stays -123 when runBenchmark throws a BenchmarkException.
            long benchmark = -123;
            try {
                benchmark = dict.settings.runBenchmark();
            } catch (BenchmarkException be) {
            }
            String platform = System.getProperty("microedition.platform");
            if (platform == null) {
                platform = "null";
            }
            showInfo(Dict.texts[6], "LIVE Dictionary " + "2.03" + " " 
                     + dict.info.sourceLanguage + "-" + dict.info.targetLanguage + " " + levelName(dict.info.edition.charAt(2)) + " (" + dict.info.revision + ")" + "\n" 
                     + dict.info.wordCount + " " + Dict.texts[9] + "\n" 
                     + "(c) " + Calendar.getInstance().get(Calendar.YEAR) + " vendor.example\n"
                     + Dict.texts[10] + readResourceText("/about.txt") + "\n"
                     + "benchmark: " + benchmark + "\n"
                     + "platform: " + platform + "\n"
                     , this);
        }
        if (c == infoCommand) {
            showInfo(Dict.texts[31], Dict.texts[32], this);
        }
        if (c == backCommand) {
            dict.display.setCurrent(previousScreen);
        }
        if (c == helpCommand) {
            showHelp();
        }
        if (c == resumeCommand) {
            dict.display.setCurrent(this);
        }
        if (c == newSearchCommand) {
            // Opens a 17-character text box with constraint 0, which is TextField.ANY;
            // searchOkCommand reads its result.
            Displayable tb = new TextBox(Dict.texts[11], "", 
                                         17, 
                                         0);
            tb.addCommand(searchOkCommand);
            tb.setCommandListener(this);
            dict.display.setCurrent(tb);
        }
        if (c == searchOkCommand) {
            // The current displayable is taken to be the text box opened by newSearchCommand; a
            // positive validateCode result stores the trimmed text as the registration key, saves
            // it and rebuilds the info lines under the new matchMode.
            TextBox tb = (TextBox)dict.display.getCurrent();
            int mode = LookupThread.validateCode(tb.getString().trim(), dict.info);
            if (mode > 0) {
                matchMode = mode;
                dict.settings.registrationKey = tb.getString().trim();
                dict.settings.save();
                synchronized (messages) {
                    messages.removeAllElements();
                }
                buildInfoLines();
                showInfo(Dict.texts[12], Dict.texts[13], this);
            } else { 
                showInfo(Dict.texts[14], Dict.texts[15], this);
            }
        }
        if (c == selectCommand) {
            // Pressing fire is simulated so that select acts like the fire key.
            inputPending = false;
            keyPressed(fireKey);
        }
        if (c == textOkCommand) {
            inputPending = false;
            TextBox tb = (TextBox)dict.display.getCurrent();
            // The text-box input is lowercased before it replaces the input text, then gated
            // exactly as in the direction swap.
            inputBox.text = tb.getString().toLowerCase();
            dict.display.setCurrent(this);
			
            if (matchMode > 0 || (inputBox.text.length() > 0 && LookupThread.foldAccent(inputBox.text.charAt(0)) < 'f') 
								  || inputBox.text.length() == 0) {
				hasResults = true;
				dict.lookupThread.postCommand(LookupThread.LOOKUP);
			} else {
				messages.removeAllElements();
				scrollOffset = 0;
				Alert a = new Alert(Dict.texts[19], false);
				a.indent = 3;
				a.wrapIndent = 3;
				addMessage(a);
				hasResults = false;
			}
        }
        if (c == searchCommand) {
            if (inputBox.text.length() == 0) {
                dict.showWarning(Dict.texts[52]);
            } else {
                inputPending = true;
                // A web search needs matchMode 2, or a query whose folded first letter is below
                // 'f'; otherwise the list is cleared and texts[59] is shown.
                if (matchMode > 1 || (
									  (inputBox.text.length() > 0 && LookupThread.foldAccent(inputBox.text.charAt(0)) < 'f') 
									  && inputBox.text.length()!=0
									  )) {
					hasResults = true;
					dict.webSearch.search(inputBox.text);
				} else {
					messages.removeAllElements();
					scrollOffset = 0;
					Alert a = new Alert(Dict.texts[59], false);
					a.indent = 3;
					a.wrapIndent = 3;
					addMessage(a);
					hasResults = false;
				}
            }
        }
    }

    private String readResourceText(String resourceName) {
        StringBuffer content = new StringBuffer();
        try {
            // Each byte becomes one char with no charset decoding; an IOException returns a
            // message naming the resource instead of the text.
            DataInputStream r = new DataInputStream(getClass().getResourceAsStream(resourceName));
            int p;
            while ((p = r.read()) != -1) {
                content.append((char)p);
            }
            r.close();
        } catch (IOException e) {
            return resourceName + " not found " + e;
        }
        return content.toString();
    }

    private void showHelp() {
        Form helpForm = new Form(Dict.texts[16]);
        StringItem helpText = new StringItem(null, Dict.texts[17]);
        helpForm.append(helpText);
        helpForm.addCommand(newSearchCommand);
        helpForm.addCommand(resumeCommand);
        helpForm.setCommandListener(this);
        dict.display.setCurrent(helpForm);
    }

    public final void showInfo(String title, String info, Displayable previous) {
        // previousScreen is what backCommand returns to, so every info form opened from here goes
        // back to the given screen.
        previousScreen = previous;
        Form infoForm = new Form(title);
        StringItem helpText = new StringItem(null, info);
        infoForm.append(helpText);
        infoForm.addCommand(backCommand);
        infoForm.setCommandListener(this);
        dict.display.setCurrent(infoForm);
    }

    // Adds a message, wrapping text that does not fit the screen width into several lines
    public final void addMessage(Alert a) {
        String text;
	
        synchronized(messages) {
			
            int lineWidth = 0;
            text = a.text;
            if (text != null) {
                // A piece continues the current line when the last element is an Alert without
                // endsLine, and then it starts at that piece's endX.
                if (messages.size() > 0) {
                    Object o = messages.lastElement();
                    if (o instanceof Alert) {
                        Alert a2 = (Alert)o;
                        if (a2.endsLine) {
                            lineWidth = 0;
                        } else {
                            lineWidth = a2.endX;
                        }
                    } else {
                        lineWidth = 0;
                    }
                }

                Font f;
                if (a.bold) {
                    f = boldFont;
                } else {
                    f = plainFont;
                }

                GlyphRenderer r = null;
                if (a.phonetic) {
                    r = renderer;
                }
	  
				int textWidth = 0;
				// The fit test uses the font width even for phonetic pieces; for example width
				// 176, lineWidth 40, indent 3 and text width 100 give 143 < 176, so the piece is
				// added whole with endX 143.
				if (lineWidth + a.indent + f.stringWidth(text) < this.width) {
				    if (r != null) {
						textWidth = r.stringWidth(text);
				    } else {
						textWidth = f.stringWidth(text);
				    }
				    a.endX = lineWidth + a.indent + textWidth;
				    messages.addElement(a);
				} else {
						// Too wide: characters are added one at a time until the line would pass
						// the width minus 6, then the text kept so far becomes a separate closed
						// line.
						StringBuffer wordBuffer = new StringBuffer();
						for (int j = 0; j < text.length(); j++) {
						    char c = text.charAt(j);
						    wordBuffer.append(c);
						    if (r != null) {
								textWidth = r.stringWidth(wordBuffer.toString());
						    } else {
								textWidth = f.stringWidth(wordBuffer.toString());
						    }
						    if (lineWidth + a.indent + textWidth > this.width - 6) {
								Alert b = a.copy();
	
								// The overflowing character is removed and j is stepped back, so
								// the loop picks it up again at the start of the next line.
								wordBuffer.deleteCharAt(wordBuffer.length()-1);
								j--;
								if (j + 2 < text.length() && j-1 >= 0) {
								     // Avoid leaving a single letter at the end or start of a line
								     if (
									 (text.charAt(j) != ' ') && (text.charAt(j-1) == ' ') && (text.charAt(j+1) != ' ')
									 ) { 
									 wordBuffer.deleteCharAt(wordBuffer.length()-1);
									 j--;
									 c = text.charAt(j);
								     }
								     if (
									 (text.charAt(j) != ' ') && (text.charAt(j+1) != ' ') && (text.charAt(j+2) == ' ')
									 ) { 
									 wordBuffer.deleteCharAt(wordBuffer.length()-1);
									 j--;
									 c = text.charAt(j);
								     }
								}
	
								// A hyphen is added when the break falls inside a word, that is
								// when c is not a space and the kept text does not end in one.
								String s = wordBuffer.toString();
								if (s.length() > 0 && c != ' ' && s.charAt(s.length()-1) != ' ') {
								    s += '-';
								}
								b.text = s;
								b.endsLine = true;
	
								messages.addElement(b);
	
								// Later lines start at column 0 and use wrapIndent instead of the
								// first line's indent.
								lineWidth = 0;
								a.indent = a.wrapIndent;
								// A space right after the break point is skipped so the next line
								// does not begin with it.
								if (text.charAt(j+1) == ' ') { // Don't add space to next line
								    j++;
								}
								wordBuffer.delete(0, wordBuffer.length());
						    }
						}
 
						// The remainder is added as the original piece, so it keeps the piece's
						// own endsLine value.
						if (wordBuffer.length() > 0) {
							a.text = wordBuffer.toString();
							messages.addElement(a);
						}
				}
            } else {
                // Pieces without text, such as image pieces, are appended without measuring or
                // wrapping.
                messages.addElement(a);
            }
        }
    }

    private static String levelName(char levelChar) {
        // Level letters a, b and c give Mini, Normal and Maxi; any other character gives "Extra".
        levelChar = Character.toLowerCase(levelChar);
        String s;
        switch (levelChar) {
            case 'a': s = "Mini"; break;
            case 'b': s = "Normal"; break;
            case 'c': s = "Maxi"; break;
            default : s = "Extra";break;
        }
        return s;
    }

    public final void addTranslation(String orig, String translation, boolean sourceChunk) {
        String pairText = "";
        boolean bold = sourceChunk;
        // Source chunks are drawn bold at indent 3, target chunks plain at indent 10.
        int indent = sourceChunk?3:10;



        String article = null;
        // A one-character translation is only an article, so the translation text becomes empty.
        if (translation.length() == 1) {
            article = translation;
            translation = "";
        }

        // A letter followed by a space is split off as the article; for example "r Haus" gives
        // article "r" and translation "Haus".
        if (translation.length() > 1 && translation.charAt(1) == ' ') {
            article = translation.substring(0, 1);
            translation = translation.substring(2);
        }

        String hint = null;
        // Text after the marker character becomes the hint, drawn in brackets with the phonetic
        // renderer.
        int k = translation.indexOf("\u0252");
        if (k > -1) {
            hint = translation.substring(k+1);
            translation = translation.substring(0, k);
        }

        // Article mode 0 drops the article, mode 2 expands "r", "e" and "s" to "der", "die" and
        // "das", and other modes keep the letter as it is.
        switch (dict.settings.getArticleMode()) {
            case 0:
                article = null;
                break;
            case 2:
	  if (article != null) {
                    if (article.equals("r")) {
                        article = "der";
                    }
                    if (article.equals("e")) {
                        article = "die";
                    }
                    if (article.equals("s")) {
                        article = "das";
                    }
                }
                break;
            default:
                break;
        }
        boolean articleAlert = false;

        Alert a;
        if (article != null) {
            articleAlert = true;
            a = new Alert(article + " ", bold);
            a.endsLine = false;
            a.indent = indent;
            addMessage(a);
            pairText += article + " ";
        }

        a = new Alert(orig + " ", bold);
        // The headword closes the line only when neither a hint nor a translation follows it.
        a.endsLine = (hint == null && translation.length() == 0);
        a.wrapIndent = indent;
        if (!articleAlert) {
            a.indent = indent;
        }
        addMessage(a);
        pairText += orig + " ";

        if (hint != null) {
            a = new Alert("[" + hint + "]", false);
            a.phonetic = true;
            a.endsLine = (translation.length() == 0);
            a.wrapIndent = indent;
            addMessage(a);
        }

        if (translation.length() > 0) {
            a = new Alert(" " + translation, false);
            a.wrapIndent = indent;
            addMessage(a);
            pairText += translation;
        }

        int type = TranslationEntry.targetType;
        if (sourceChunk) {
            type = TranslationEntry.sourceType;
        }
        // The entry text joins article, headword and translation but not the hint; showTranslation
        // reads these entries to build teacher pairs.
        TranslationEntry entry = new TranslationEntry(type, pairText.trim());

        // The entry is appended after the entry's pieces; drawing and line counting skip it
        // because it is not an Alert.
        messages.addElement(entry);
    }
}

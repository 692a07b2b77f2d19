package unnamed;

import com.utisoft.dict.Dict;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

/**
 * The box across the top of the screen that holds the typed word. The keys 0-9 type by
 * multi-tap, as on a phone keypad.
 */
public final class InputBox {

    /**
     * The letters of the keys 0-9.
     */
    private static final String[] keyLetters = {
        " ", "-'.", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"
    };

    /**
     * How long a key may rest before its letter is taken, in milliseconds.
     */
    private static final int tapPause = 1000;

    private Dict dict;
    private MainScreen screen;

    /**
     * The word, always lower case.
     */
    public String text = "";

    /**
     * The key whose letter is still being chosen, -1 for none, and when it was last pressed.
     */
    private int tapKey = -1;
    private long tapTime;
    private Timer timer = new Timer();

    public InputBox(Dict dict, MainScreen screen) {
        this.dict = dict;
        this.screen = screen;
    }

    /**
     * @return the y where the message rows begin
     */
    public int getBottom() {
        return screen.boldLineHeight + 4;
    }

    public void paint(Graphics g) {
        int bottom = getBottom();
        g.setColor(screen.lightColor);
        g.fillRect(0, 0, screen.width, bottom - 1);
        g.setColor(screen.dimColor);
        g.drawRect(0, 0, screen.width - 1, bottom - 2);
        g.setColor(screen.textColor);
        String done = text;
        if (tapKey >= 0) {
            done = text.substring(0, text.length() - 1);
        }
        g.setFont(screen.boldFont);
        g.drawString(done, 3, 2, Graphics.TOP|Graphics.LEFT);
        int x = 3 + screen.boldFont.stringWidth(done);
        if (tapKey >= 0) {
            String letter = text.substring(text.length() - 1);
            g.setFont(screen.underlinedFont);
            g.drawString(letter, x, 2, Graphics.TOP|Graphics.LEFT);
            x += screen.underlinedFont.stringWidth(letter);
        }
        // The cursor
        g.setColor(screen.accentColor);
        g.drawLine(x + 1, 3, x + 1, bottom - 4);
    }

    /**
     * Takes a plain character (below 0xFF00) or a control code from MainScreen.
     */
    public void handleChar(char c) {
        String old = text;
        if (c < 0xFF00) {
            reset();
            text += Character.toLowerCase(c);
        } else if (c <= 0xFF09) {
            int key = c - 0xFF00;
            long now = System.currentTimeMillis();
            String letters = keyLetters[key];
            if (key == tapKey && now - tapTime < tapPause) {
                // The same key again: the next letter on it replaces the last one
                int i = letters.indexOf(text.charAt(text.length() - 1)) + 1;
                text = text.substring(0, text.length() - 1) + letters.charAt(i % letters.length());
            } else {
                text += letters.charAt(0);
            }
            tapKey = key;
            tapTime = now;
            timer.schedule(new TimerTask() {
                public void run() {
                    if (System.currentTimeMillis() - tapTime >= tapPause) {
                        reset();
                        screen.repaint();
                    }
                }
            }, tapPause);
        } else if (c == 0xFF10) {
            reset();
        } else if (c == 0xFF13) {
            reset();
            search();
        } else if (c == 0xFF14) {
            reset();
            if (text.length() > 0) {
                text = text.substring(0, text.length() - 1);
            }
        } else if (c == 0xFF15) {
            reset();
            text = "";
        }
        if (!text.equals(old) && dict.settings.isAutoSearch()) {
            search();
        }
        screen.repaint();
    }

    /**
     * Ends the letter in progress; the text stays.
     */
    public void reset() {
        tapKey = -1;
    }

    /**
     * Looks the word up. An unregistered copy looks up only words that fold below 'f'.
     */
    private void search() {
        screen.inputPending = false;
        if (MainScreen.matchMode > 0 || text.length() == 0 || LookupThread.foldAccent(text.charAt(0)) < 'f') {
            screen.hasResults = true;
            dict.lookupThread.postCommand(LookupThread.LOOKUP);
        } else {
            synchronized (screen.messages) {
                screen.messages.removeAllElements();
                screen.scrollOffset = 0;
            }
            Alert a = new Alert(Dict.texts[19], false);
            a.indent = 3;
            a.wrapIndent = 3;
            screen.addMessage(a);
            screen.hasResults = false;
        }
    }
}

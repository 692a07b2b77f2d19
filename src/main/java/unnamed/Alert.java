package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One piece of a row in the message list: a text or an image. Pieces whose endsLine is false
 * share a row with the pieces after them.
 */
public final class Alert {

    public String text;
    public Image image;
    public boolean bold, phonetic;
    /**
     * True unless set false: the piece closes its row.
     */
    public boolean endsLine = true;
    public int indent, wrapIndent, topOffset;
    /**
     * Where the piece ends on its row, in pixels; set by MainScreen.addMessage.
     */
    public int endX;
    public int type, timeout;
    public boolean dismissable = true;

    public Alert(Image image) {
        this.image = image;
    }

    public Alert(String text) {
        this(text, false);
    }

    public Alert(String text, boolean bold) {
        this.text = text;
        this.bold = bold;
    }

    /**
     * A piece with the same text and layout, for a wrapped row split off this one. The image
     * stays with this piece, which keeps the rest of the text.
     */
    public Alert copy() {
        Alert a = new Alert(text, bold);
        a.phonetic = phonetic;
        a.indent = indent;
        a.wrapIndent = wrapIndent;
        a.topOffset = topOffset;
        a.type = type;
        a.timeout = timeout;
        a.dismissable = dismissable;
        return a;
    }
}

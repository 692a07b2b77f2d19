package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws phonetic text with the system font of one size.
 */
public final class GlyphRenderer {

    private Font font;
    public int height;

    /**
     * @param size one of Font.SIZE_SMALL, SIZE_MEDIUM and SIZE_LARGE
     */
    public GlyphRenderer(int size) {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
        height = font.getHeight();
    }

    public int stringWidth(String s) {
        return font.stringWidth(s);
    }

    /**
     * x and y are the top left of the text.
     */
    public void drawString(String s, int x, int y, Graphics g) {
        g.setFont(font);
        g.drawString(s, x, y, Graphics.TOP|Graphics.LEFT);
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

// A font strip: glyph i of the sheet's first row is chars.charAt(i)
public final class BitmapFont {
    private final SpriteSheet sheet = new SpriteSheet();
    private final String chars;

    public BitmapFont(byte[] data, String chars, boolean unused) {
        sheet.load(data, unused);
        this.chars = chars;
    }

    // Glyph after glyph from x,y (top-left); a character not in chars leaves a gap
    public final void drawString(Graphics g, String text, int x, int y, int anchor) {
        int w = sheet.frameWidth(0);
        for (int i = 0; i < text.length(); i++) {
            int glyph = chars.indexOf(text.charAt(i));
            if (glyph >= 0) {
                sheet.drawFrame(g, 0, glyph, x + i * w, y, 0);
            }
        }
    }

    public final int stringWidth(String text) {
        // Every character takes one frame width, drawn or not, as in drawString: 5 characters of
        // 10 px give 50.
        return text.length() * sheet.frameWidth(0);
    }
}

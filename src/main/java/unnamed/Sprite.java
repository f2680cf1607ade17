package unnamed;

import javax.microedition.lcdui.Graphics;

// One animation of a sheet, played frame after frame
public final class Sprite {
    private final SpriteSheet sheet;
    private final int anim;
    private int frame;

    public Sprite(SpriteSheet sheet, int anim) {
        this.sheet = sheet;
        this.anim = anim;
    }

    // Draws the current frame at x,y (top-left); step moves on to the next, wrapping
    public final void draw(Graphics g, int x, int y, int flags, boolean step) {
        sheet.drawFrame(g, anim, frame, x, y, flags);
        if (step) {
            // Wraps at the sheet's column count: with 4 columns the frames go 0, 1, 2, 3, 0.
            frame = (frame + 1) % sheet.frameCount();
        }
    }
}

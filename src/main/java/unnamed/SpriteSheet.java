package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A grid of equal frames: one row per animation, one column per frame.
// An .AF sheet holds frame width and height (16 bits each), then the grid as a PNG
public final class SpriteSheet {
    private Image image;
    private int width;
    private int height;

    // The whole resource from the jar
    public static byte[] readResource(String path) {
        try {
            InputStream is = SpriteSheet.class.getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            is.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void load(byte[] data, boolean unused) {
        // High byte first: bytes 00 3a give 58.
        width = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
        height = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
        // The PNG starts after the 4 size bytes.
        image = Image.createImage(data, 4, data.length - 4);
    }

    /**
     * All animations share one frame size.
     */
    public final int frameWidth(int anim) {
        return width;
    }

    public final int frameHeight(int anim) {
        return height;
    }

    final int frameCount() {
        // Pixels left over are ignored: 100 px at 30 px per frame gives 3 frames.
        return image.getWidth() / width;
    }

    // Draws a frame with its top-left at x,y; flags is the drawRegion transform
    public final void drawFrame(Graphics g, int anim, int frame, int x, int y, int flags) {
        // The column is the frame and the row is the animation: frame 2 of animation 1 at 20 by 30
        // starts at 40,30.
        g.drawRegion(image, frame * width, anim * height, width, height, flags,
                x, y, Graphics.TOP | Graphics.LEFT);
    }
}

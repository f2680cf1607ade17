/*
 * Declares an lcdui Canvas subclass that is constructed from a Game.
 */
package solbelix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class GameScreen extends Canvas {
    GameScreen(Game app) {
    }

    protected final void paint(Graphics g) {
    }
}

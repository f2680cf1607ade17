package solbelix;

import javax.microedition.lcdui.Graphics;

final class LevelCell {
    int posX;
    int posY;
    private String label;
    boolean unlocked;
    boolean highlighted;
    private int cellHeight;
    int starCount;
    private final Game game;

    LevelCell(Game game, Graphics g, int x, int y, boolean unlocked, int level, int stars) {
        this.game = game;
        this.highlighted = false;
        // Every cell takes its height from frame 0 of sprite set 0, so all cells share one height.
        cellHeight = this.game.sprites.frameHeight(0);
        starCount = 0;
        posX = x;
        posY = y;
        this.unlocked = unlocked;
        // The label is the level number as text, so level 12 shows "12".
        label = "" + level;
        starCount = stars;
    }

    /**
     * scrollX shifts the whole cell sideways, while posX and posY stay fixed in list coordinates.
     */
    final void draw(int scrollX) {
        // Cell width = sprite frame width + 2 pixels spacing
        int cellWidth = game.sprites.frameWidth(0) + 2;
        
        if (unlocked) {
            // Draw highlighted frame when selected, normal frame otherwise
            game.sprites.drawFrame(game.graphics, 0, highlighted ? 1 : 0, posX + scrollX, posY, 0);
            // Draw level number centered horizontally, offset by a quarter of the frame height
            game.font.drawString(game.graphics, label, 
                posX + scrollX + cellWidth / 2 - game.font.stringWidth(label) / 2, 
                posY + cellHeight / 4, 0);
            // Draw star rating
            for (int i = 0; i < 3; i++) {
                // Earned stars use set 3 and move 2*i pixels right, so the third sits 4 pixels
                // over. Unearned stars use set 2 at posX, so frame i alone places them.
                if (i < starCount) {
                    game.sprites.drawFrame(game.graphics, 3, i, posX + scrollX + (i << 1), posY, 0);
                } else {
                    game.sprites.drawFrame(game.graphics, 2, i, posX + scrollX, posY, 0);
                }
            }
        } else {
            // Draw locked level
            game.sprites.drawFrame(game.graphics, 1, 0, posX + scrollX, posY, 0);
        }
    }
}

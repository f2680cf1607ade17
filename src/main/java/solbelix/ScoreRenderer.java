/*
 * Draws the end-of-level score panel with a bitmap font and can total the stored best scores. One
 * score table is shared by every instance through a static field, and best scores are read through
 * static calls on that table class.
 */
package solbelix;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.BitmapFont;
import unnamed.SpriteSheet;

public final class ScoreRenderer {
	private static int panelHeight = 240;
        
    private BitmapFont fontRenderer;
    private static ScoreTable table;

	public ScoreRenderer() {
		this.fontRenderer = new BitmapFont(SpriteSheet
						.readResource("/fontstrip.AF"),
						"0123456789!@$%&()/,:-=.+abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ",
						true);
		// Only the first successful construction builds the table. If construction throws, the
		// error is printed and the field stays null, so the next instance tries again.
		if ( table == null ) { 
			try {
				table = new ScoreTable();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void drawResults(Graphics canvas, int centerX, int startY,
			int level, int levelScore, int bonusScore, int totalScore) {
		// Rows sit a tenth of the panel height apart: 240 * 10 / 100 = 24, so the four lines land
		// at startY, +24, +48 and +72.
		int spacing = (panelHeight * 10) / 100;

		canvas.setColor(255, 255, 0);
		canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));

		drawCenteredText(canvas, centerX, startY, "Level Score "
				+ levelScore);

		drawCenteredText(canvas, centerX, startY + spacing, "Best Score "
				+ ScoreTable.getBestScore(level));

		drawCenteredText(canvas, centerX, startY + spacing * 2, "Bonus Score "
				+ bonusScore);

		canvas.setColor(255, 255, 255);
		canvas.drawLine(20, 192, 180, 192);

		drawCenteredText(canvas, centerX, startY + spacing * 3, "Total Score "
				+ totalScore);
	}
	
	/**
	 * Adds the best scores of levels 0 through 30 inclusive, which is 31 lookups.
	 */
	public static int sumBestScores(){
		int sum = 0;
		for ( int i = 0; i <= 30; i ++ ) sum += ScoreTable.getBestScore( i );
		return sum;
	}

	/**
	 * Centres by shifting left half the measured width. Text 50 px wide at centerX 120 starts at x
	 * 95, and integer division drops the odd half pixel.
	 */
	private void drawCenteredText(Graphics canvas, int centerX, int y,
			String text) {
		fontRenderer.drawString(canvas, text, centerX
				- (fontRenderer.stringWidth(text) / 2), y,
				0);
	}
}

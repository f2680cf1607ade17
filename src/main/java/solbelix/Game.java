/*
 * Runs a full-screen MIDP game in which the int field screen decides what each frame shows and
 * what a tap does. A thread in run redraws about every 40 ms, while the pointer callbacks move
 * between menu, level grid, play, results and scores; draw and those callbacks share one lock, so
 * a frame never sees a screen change half done. A level is played by tapping two free gadgets of
 * different types to link them, and linking every gadget records the total in ScoreTable, which
 * opens the next level. Scores are fetched and submitted through ScoreFetcher at the jad's
 * Score-URL, and their progress is shared through GameData.
 */
package solbelix;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.BitmapFont;
import unnamed.SpriteSheet;

// The game canvas: menu, level select, play, results and online scores
final class Game extends GameCanvas implements Runnable, CommandListener {
    static final int MENU = 0;
    static final int LEVELS = 1;
    static final int PLAY = 2;
    static final int RESULTS = 3;
    static final int SCORES = 4;
    /**
     * The order matters: pointerReleased maps row 0 to Play, 1 to Scores and 2 to Exit.
     */
    private static final String[] menuItems = {"Play", "Scores", "Exit"};
    /**
     * Height of each menu and score row, and of the Submit band at the bottom of the scores
     * screen.
     */
    private static final int lineHeight = 40;

    SpriteSheet sprites = new SpriteSheet();
    BitmapFont font;
    Graphics graphics;
    int screen = MENU;
    private final Sparky midlet;
    private final ScoreRenderer results;
    private final String scoreUrl;
    private boolean running = true;

    // Level select
    LevelCell[] cells = new LevelCell[30];
    /**
     * Index of the cell under the current press, or -1 when the press hit no cell, which the
     * release treats as going back to the menu.
     */
    private int pressed = -1;
    /**
     * Set only by a press on this canvas, so a release with no matching press is ignored.
     */
    private boolean touched;

    // Play: partner[i] is the gadget linked to gadget i, -1 while it is free
    int level;
    SparkGadget[] gadgets;
    int[] partner;
    /**
     * Indexed by the lower index of each linked pair, which is the only one link sets and drawPlay
     * reads.
     */
    private int[] sparkAngles;
    /**
     * -1 while no gadget is selected.
     */
    private int selected;
    /**
     * Absolute time in milliseconds; drawPlay ends the level once the clock passes it.
     */
    long endTime;
    int levelScore;
    int bonus;
    int total;

    private TextBox nameBox;
    final Command ok = new Command("OK", Command.OK, 1);

    Game(Sparky midlet) {
        super(false);
        setFullScreenMode(true);
        this.midlet = midlet;
        // Read from the application descriptor, so the score server can change without a rebuild.
        scoreUrl = midlet.getAppProperty("Score-URL");
        graphics = getGraphics();
        sprites.load(SpriteSheet.readResource("/levels.AF"), true);
        font = new BitmapFont(SpriteSheet.readResource("/fontstrip.AF"),
                "0123456789!@$%&()/,:-=.+abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ",
                true);
        new SparkGadget(graphics);
        results = new ScoreRenderer();
    }

    public final void run() {
        while (running) {
            draw();
            flushGraphics();
            try {
                // Gives at most 25 frames per second; an interrupt only cuts the wait short.
                Thread.sleep(40);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Shares the canvas lock with the pointer handlers, so screen and play state cannot change
     * during a frame.
     */
    private synchronized void draw() {
        Graphics g = graphics;
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (screen == MENU) {
            for (int i = 0; i < menuItems.length; i++) {
                drawCentered(menuItems[i], GameData.menuTop + i * lineHeight);
            }
        } else if (screen == LEVELS) {
            for (int i = 0; i < cells.length; i++) {
                cells[i].draw(0);
            }
        } else if (screen == PLAY) {
            drawPlay(g);
        } else if (screen == RESULTS) {
            results.drawResults(g, getWidth() / 2, 122, level, levelScore, bonus, total);
        } else {
            drawScores();
        }
    }

    private void drawCentered(String text, int y) {
        font.drawString(graphics, text, getWidth() / 2 - font.stringWidth(text) / 2, y, 0);
    }

    private void drawPlay(Graphics g) {
        long rest = endTime - System.currentTimeMillis();
        // The check runs while drawing, so the level is lost on the first frame after endTime and
        // nothing is recorded.
        if (rest <= 0) {
            // Time is up: the level is lost
            showLevels();
            return;
        }
        for (int i = 0; i < gadgets.length; i++) {
            SparkGadget s = gadgets[i];
            // A mode not listed here draws nothing.
            switch (s.mode) {
            case 1: s.drawSpin(g); break;
            case 2: s.drawHorizontal(g); break;
            case 3: s.drawVertical(g); break;
            case 4: s.drawDiagonal(g); break;
            case 5: s.drawCircle(g, false); break;
            case 8: s.drawHorizontalReverse(g); break;
            case 9: s.drawVerticalReverse(g); break;
            }
        }
        int half = GameData.gadgetSize / 2;
        for (int i = 0; i < gadgets.length; i++) {
            // Each pair is drawn once, from its lower index, whose angle link stored.
            if (partner[i] > i) {
                SparkGadget a = gadgets[i];
                SparkGadget b = gadgets[partner[i]];
                SparkGadget.drawSparkLine(g, sparkAngles[i], a.posX + half, a.posY + half,
                        b.posX + half, b.posY + half);
            }
        }
        // Whole seconds rounded down, so the last part-second shows as 0.
        font.drawString(g, "Time " + (rest / 1000), 4, 4, 0);
    }

    private void drawScores() {
        if (GameData.submitted) {
            // A new score went in: fetch the list again
            GameData.submitted = false;
            // showScores clears the flags and starts a new fetch, so the list shown includes the
            // new score.
            showScores();
        }
        if (GameData.failed) {
            drawCentered("Scores failed to load", GameData.menuTop);
        } else if (GameData.loading) {
            drawCentered("Loading", GameData.menuTop);
        } else {
            // The bound stops each row's bottom above the last line, which stays free for Submit.
            for (int i = 0; i < GameData.playerCount
                    && GameData.menuTop + (i + 2) * lineHeight < getHeight(); i++) {
                font.drawString(graphics, GameData.playerRanks[i] + " " + GameData.playerNames[i]
                        + " " + GameData.playerScores[i] + " " + GameData.playerCountries[i],
                        4, GameData.menuTop + i * lineHeight, 0);
            }
        }
        drawCentered("Submit", getHeight() - lineHeight);
    }

    // Level n is open once level n-1 has a best score
    private void showLevels() {
        // Five columns with a 2 px gap; for example, frames 60 wide give cells 62 apart, and left
        // = (360 - 310) / 2 = 25 on a 360-wide screen.
        int cellWidth = sprites.frameWidth(0) + 2;
        int left = (getWidth() - 5 * cellWidth) / 2;
        for (int i = 0; i < cells.length; i++) {
            // Cell i is level i + 1 and opens when level i has a best; the first cell is always
            // open.
            cells[i] = new LevelCell(this, graphics, left + i % 5 * cellWidth,
                    GameData.menuTop + i / 5 * (cellWidth + 16),
                    i == 0 || ScoreTable.getBestScore(i) > 0, i + 1, stars(i + 1));
        }
        screen = LEVELS;
    }

    // 1 to 3 stars by the share of the time left in the best run
    private static int stars(int n) {
        int best = ScoreTable.getBestScore(n);
        if (best == 0) {
            return 0;
        }
        // Taking away 100 per pair leaves the time bonus of 10 per second. Example: two pairs and
        // a best of 330 leave 13 s, so a 13-second level gets min(3, 1 + 39 / 13) = 3, while 4 s
        // left gives 1 + 12 / 13 = 1.
        int secondsLeft = (best - 100 * (GameData.levelLayouts[n - 1].length / 2)) / 10;
        return Math.min(3, 1 + 3 * secondsLeft / GameData.levelSeconds[n - 1]);
    }

    private void startLevel(int n) {
        int[][] layout = GameData.levelLayouts[n - 1];
        gadgets = new SparkGadget[layout.length];
        partner = new int[layout.length];
        sparkAngles = new int[layout.length];
        for (int i = 0; i < layout.length; i++) {
            int[] e = layout[i];
            // Layout positions are percentages of the screen: e[2] = 50 on a 360-wide screen gives
            // x = 180.
            int x = e[2] * getWidth() / 100;
            int y = e[3] * getHeight() / 100;
            // The entry's length picks the constructor; the 6-value and longer entries pass more
            // values on.
            if (e.length == 4) {
                gadgets[i] = new SparkGadget(graphics, e[1], x, y, false, 5);
            } else if (e.length == 6) {
                gadgets[i] = new SparkGadget(graphics, e[1], x, y, e[5], e[4], false, e[0]);
            } else {
                gadgets[i] = new SparkGadget(graphics, e[1], x, y, e[5], e[4], false, e[6], e[0]);
            }
            // -1 marks a free gadget, which tapGadget and the win check in link both rely on.
            partner[i] = -1;
        }
        level = n;
        selected = -1;
        // The 1000L makes the product long before it is added to the clock.
        endTime = System.currentTimeMillis() + GameData.levelSeconds[n - 1] * 1000L;
        screen = PLAY;
    }

    // A free gadget under the tap is selected, or linked to the selected one of the other type
    private void tapGadget(int x, int y) {
        for (int i = 0; i < gadgets.length; i++) {
            SparkGadget s = gadgets[i];
            // Linked gadgets are skipped, so tapping one does nothing; where gadgets overlap, the
            // lowest index wins.
            if (partner[i] < 0 && x >= s.posX && x < s.posX + GameData.gadgetSize
                    && y >= s.posY && y < s.posY + GameData.gadgetSize) {
                // Two of the same type never link: tapping one moves the selection and restarts
                // the old one, as the test of gadgets 0 and 2 checks.
                if (selected >= 0 && gadgets[selected].type != s.type) {
                    link(selected, i);
                } else {
                    if (selected >= 0) {
                        gadgets[selected].running = true;
                    }
                    selected = i;
                    // A selected gadget stays stopped until it is linked or another gadget takes
                    // the selection.
                    s.running = false;
                }
                return;
            }
        }
    }

    private void link(int a, int b) {
        partner[a] = b;
        partner[b] = a;
        gadgets[b].running = false;
        selected = -1;
        // The angle is kept under the lower index to match drawPlay.
        int from = Math.min(a, b);
        int dx = gadgets[partner[from]].posX - gadgets[from].posX;
        // The y difference is reversed because screen y grows downward, so angles count
        // counterclockwise from the right: a partner straight to the right gives 0, one straight
        // above gives 90.
        int dy = gadgets[from].posY - gadgets[partner[from]].posY;
        // The whole degree that points most nearly from one to the other
        double bestDot = -1;
        for (int angle = 0; angle < 360; angle++) {
            double rad = Math.toRadians(angle);
            double dot = dx * Math.cos(rad) + dy * Math.sin(rad);
            // Strict comparison keeps the lowest degree on a tie; with both gadgets at one spot
            // every dot is 0, so angle 0 is kept.
            if (dot > bestDot) {
                bestDot = dot;
                sparkAngles[from] = angle;
            }
        }
        // Any free gadget means the level goes on.
        for (int i = 0; i < partner.length; i++) {
            if (partner[i] < 0) {
                return;
            }
        }
        // All linked: the level is won
        levelScore = 100 * (gadgets.length / 2);
        // Whole seconds left times 10: 12.7 s left gives 120.
        bonus = 10 * (int) ((endTime - System.currentTimeMillis()) / 1000);
        total = levelScore + bonus;
        // ScoreTable keeps the total only when it beats the level's best.
        ScoreTable.record(level, total);
        screen = RESULTS;
    }

    private void showScores() {
        // Set before the fetch starts, so the next frame shows Loading and an earlier failure no
        // longer shows.
        GameData.loading = true;
        GameData.failed = false;
        new ScoreFetcher(scoreUrl, false).start(0);
        screen = SCORES;
    }

    protected final synchronized void pointerPressed(int x, int y) {
        touched = true;
        if (screen == LEVELS) {
            // The loop leaves pressed at -1 when no cell is hit.
            for (pressed = cells.length - 1; pressed >= 0; pressed--) {
                LevelCell c = cells[pressed];
                // Every cell's hit box is the size of frame 0.
                if (x >= c.posX && x < c.posX + sprites.frameWidth(0)
                        && y >= c.posY && y < c.posY + sprites.frameHeight(0)) {
                    c.highlighted = true;
                    break;
                }
            }
        }
    }

    // Only a release of a press on this canvas counts: a command's release ends here too
    protected final synchronized void pointerReleased(int x, int y) {
        if (!touched) {
            return;
        }
        touched = false;
        if (screen == MENU) {
            int item = (y - GameData.menuTop) / lineHeight;
            // Integer division truncates toward zero, so a tap 10 px above menuTop would give item
            // 0; the y test rejects it, and item > 2 rejects taps below Exit.
            if (y < GameData.menuTop || item > 2) {
                return;
            }
            if (item == 0) {
                showLevels();
            } else if (item == 1) {
                showScores();
            } else {
                // Stops the drawing loop before the MIDlet leaves.
                running = false;
                midlet.exit();
            }
        } else if (screen == LEVELS) {
            if (pressed < 0) {
                screen = MENU;
            } else {
                cells[pressed].highlighted = false;
                if (cells[pressed].unlocked) {
                    // Releasing on a locked cell only clears its highlight.
                    startLevel(pressed + 1);
                }
                pressed = -1;
            }
        } else if (screen == PLAY) {
            tapGadget(x, y);
        } else if (screen == RESULTS) {
            showLevels();
        } else if (y >= getHeight() - lineHeight) {
            // Filled in with the last name sent, at most 16 characters.
            nameBox = new TextBox("Name", GameData.cachedName, 16, TextField.ANY);
            nameBox.addCommand(ok);
            nameBox.addCommand(new Command("Back", Command.BACK, 1));
            // commandAction handles both commands.
            nameBox.setCommandListener(this);
            Display.getDisplay(midlet).setCurrent(nameBox);
        } else {
            screen = MENU;
        }
    }

    // A query value: letters and digits as they are, a space as '+', any other UTF-8 byte as %xx
    private static String encode(String s) {
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform's default encoding.
            bytes = s.getBytes();
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // The mask turns a negative byte into 0 to 255, so UTF-8 bytes above 127 are escaped
            // correctly.
            int b = bytes[i] & 0xff;
            if (b == ' ') {
                sb.append('+');
            } else if (b >= '0' && b <= '9' || b >= 'A' && b <= 'Z' || b >= 'a' && b <= 'z') {
                sb.append((char) b);
            } else {
                // Adding 256 forces three hex digits and substring drops the leading 1: a comma,
                // 44, gives 300, then "12c", then "%2c".
                sb.append('%').append(Integer.toHexString(b + 256).substring(1));
            }
        }
        return sb.toString();
    }

    // The name box: OK sends the sum of best scores under the name, Back leaves it
    public final void commandAction(Command c, Displayable d) {
        if (c == ok) {
            // Kept so the next name box starts with it.
            GameData.cachedName = nameBox.getString();
            String locale = System.getProperty("microedition.locale");
            // The country is the locale from its fourth character on, so "en-US" gives "US"; a
            // missing or shorter locale sends it empty.
            new ScoreFetcher(scoreUrl + "?name=" + encode(GameData.cachedName)
                    + "&score=" + ScoreRenderer.sumBestScores() + "&country="
                    + (locale != null && locale.length() > 3 ? locale.substring(3) : ""),
                    false).start(1);
        }
        // OK and Back both return to the canvas; the submit fetch goes on without the box.
        Display.getDisplay(midlet).setCurrent(this);
    }
}

/*
 * Boots the MIDlet in a headless MicroEmulator with memory-only record stores and a 360 by 640
 * screen, then drives Game by calling its pointer handlers directly and reading its
 * package-private fields. A local HttpServer on a free port serves the Score-URL: the jad is
 * copied with its host replaced, each request's raw query is logged, and each reply takes its
 * status and body from static fields the tests set. Results that come from the drawing loop or
 * from a fetch are polled with waitFor.
 */
package solbelix;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;

// Sparky started as the phone starts it, played through taps on its canvas
public class SparkyTest {
    // The score server: answers every request with status and body, keeps the queries
    static volatile int status;
    /**
     * An empty body is sent as a reply with no content.
     */
    static volatile String body;
    /**
     * A Vector because server threads add to it while the test reads it.
     */
    static final List<String> queries = new Vector<>();
    static String jad;

    Sparky sparky;
    Game game;

    @BeforeClass
    public static void serve() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // String.valueOf turns the null query of a plain list fetch into "null", as the submit
            // test expects.
            queries.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
            byte[] bytes = body.getBytes();
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        File file = File.createTempFile("sparky", ".jad");
        file.deleteOnExit();
        // Points the jad's score address at this server; the copy is deleted when the JVM exits.
        Files.write(file.toPath(), new String(Files.readAllBytes(Paths.get("sparky.jad")))
                .replace("localhost:8765", "127.0.0.1:" + server.getAddress().getPort()).getBytes());
        jad = file.getPath();
    }

    @Before
    public void start() throws Exception {
        // Reset for each test, since the fields are static and one test changes them.
        status = 200;
        body = "";
        // Each test starts a new emulated phone; with memory record stores, nothing saved carries
        // over to the next start.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                "--resizableDevice", "360", "640", "--propertiesjad", jad, "solbelix.Sparky"});
        sparky = (Sparky) MIDletBridge.getCurrentMIDlet();
        // The game canvas is shown some time after start, so the test waits for it.
        waitFor(() -> Display.getDisplay(sparky).getCurrent() instanceof Game);
        game = (Game) Display.getDisplay(sparky).getCurrent();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 polls of 50 ms, about 5 s, then the assert fails the test if the condition
        // still does not hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    void tap(int x, int y) {
        // Runs on the test thread; the press must come first, because the release is ignored
        // without it.
        game.pointerPressed(x, y);
        game.pointerReleased(x, y);
    }

    // Menu line: 0 Play, 1 Scores, 2 Exit
    void pick(int item) {
        // 5 px down lands inside the 40 px row.
        tap(10, GameData.menuTop + item * 40 + 5);
    }

    void tapCell(int level) {
        // 5 px in from the corner lands inside the cell's frame.
        tap(game.cells[level - 1].posX + 5, game.cells[level - 1].posY + 5);
    }

    void tapGadget(int i) {
        tap(game.gadgets[i].posX + 25, game.gadgets[i].posY + 25);
    }

    @Test
    public void startShowsTheMenu() {
        assertEquals(Game.MENU, game.screen);
    }

    @Test
    public void exitEndsTheMidlet() {
        List<String> log = new Vector<>();
        // Collects the emulator's log messages to count the end calls.
        LoggerAppender appender = event -> log.add(event.getMessage());
        Logger.addAppender(appender);
        pick(2);
        Logger.removeAppender(appender);
        // After Exit, the emulator no longer holds this MIDlet.
        assertNotSame(sparky, MIDletBridge.getCurrentMIDlet());
        // One end ad: the phone hears of the end once
        assertEquals(1, Collections.frequency(log, "notifyDestroyed"));
    }

    @Test
    public void winningLevelOneRecordsTheBestAndOpensLevelTwo() throws Exception {
        // Each start here is a new phone with a new RecordStore: bind the table to it
        new ScoreTable();
        pick(0);
        assertFalse(game.cells[1].unlocked);
        tapCell(1);
        assertEquals(Game.PLAY, game.screen);
        for (int i = 0; i < game.gadgets.length; i++) {
            // Pairs each free gadget with the first free gadget of another type; the inner loop
            // stops once gadget i is linked.
            for (int j = 0; j < game.gadgets.length && game.partner[i] < 0; j++) {
                if (game.partner[j] < 0 && game.gadgets[j].type != game.gadgets[i].type) {
                    tapGadget(i);
                    tapGadget(j);
                }
            }
        }
        assertEquals(Game.RESULTS, game.screen);
        // 200 means level 1 has two pairs; a bonus of 100 to 130 means at most 13 seconds were
        // left.
        assertEquals(200, game.levelScore);
        assertTrue(game.bonus >= 100 && game.bonus <= 130);
        assertEquals(200 + game.bonus, game.total);
        assertEquals(game.total, ScoreTable.getBestScore(1));
        tap(100, 100);
        assertEquals(Game.LEVELS, game.screen);
        assertTrue(game.cells[1].unlocked);
        // The same star rule as Game.stars, with bonus / 10 as the seconds left.
        assertEquals(Math.min(3, 1 + 3 * (game.bonus / 10) / 13), game.cells[0].starCount);
        assertEquals(0, game.cells[1].starCount);
        // A new table reads the best back from the phone
        ScoreTable.best[1] = 0;
        new ScoreTable();
        assertEquals(game.total, ScoreTable.getBestScore(1));
    }

    @Test
    public void twoGadgetsOfOneTypeLinkNothing() {
        pick(0);
        tapCell(1);
        // Level 1: gadgets 0 and 2 are both of type 1
        tapGadget(0);
        // Selecting a gadget stops it.
        assertFalse(game.gadgets[0].running);
        tapGadget(2);
        assertTrue(game.gadgets[0].running);
        assertFalse(game.gadgets[2].running);
        for (int i = 0; i < game.partner.length; i++) {
            assertEquals(-1, game.partner[i]);
        }
    }

    @Test
    public void lockedLevelDoesNotStartAndATapBesideTheCellsGoesBack() {
        pick(0);
        // Level 30 is locked, so the screen stays on the grid.
        tapCell(30);
        assertEquals(Game.LEVELS, game.screen);
        // This point lies below the grid, so no cell is pressed and the release goes back to the
        // menu.
        tap(2, 630);
        assertEquals(Game.MENU, game.screen);
    }

    @Test
    public void timeRunningOutRecordsNothing() throws Exception {
        // Cleared so that any score recorded would show.
        ScoreTable.best[1] = 0;
        pick(0);
        tapCell(1);
        tapGadget(0);
        tapGadget(1);
        // Moving the deadline to now makes the next frame end the level.
        game.endTime = System.currentTimeMillis();
        waitFor(() -> game.screen == Game.LEVELS);
        assertEquals(0, ScoreTable.getBestScore(1));
    }

    @Test
    public void scoresScreenFillsTheList() throws Exception {
        // A list in the server's reply format: the count, then numbered name, score, country and
        // rank fields.
        body = "list:2#name1:ann#score1:300#country1:us#rank1:1#"
                + "name2:bob#score2:120#country2:de#rank2:2#";
        pick(1);
        assertEquals(Game.SCORES, game.screen);
        waitFor(() -> !GameData.loading);
        assertFalse(GameData.failed);
        // Names and countries are expected in upper case, though the body has them in lower case.
        assertArrayEquals(new String[] {"ANN", "BOB"}, GameData.playerNames);
        assertArrayEquals(new String[] {"300", "120"}, GameData.playerScores);
        assertArrayEquals(new String[] {"US", "DE"}, GameData.playerCountries);
        assertArrayEquals(new int[] {1, 2}, GameData.playerRanks);
    }

    @Test
    public void unavailableServerOrShortListFails() throws Exception {
        // A 503 reply fails the fetch, and loading stays true.
        status = 503;
        pick(1);
        waitFor(() -> GameData.failed);
        assertTrue(GameData.loading);
        // Any tap off the Submit band returns to the menu, so pick(1) works again.
        tap(100, 100);
        status = 200;
        // The count claims 99 entries, but only one follows.
        body = "list:99#name1:ann#score1:3#country1:us#rank1:1#";
        pick(1);
        waitFor(() -> GameData.failed);
        tap(100, 100);
        // A rank that is not a number also fails.
        body = "list:1#name1:ann#score1:3#country1:us#rank1:first#";
        pick(1);
        waitFor(() -> GameData.failed);
    }

    @Test
    public void submitSendsTheNameAndTheSumOfBestScores() throws Exception {
        // An empty list lets loading finish at once.
        body = "list:0#";
        pick(1);
        waitFor(() -> !GameData.loading);
        // Falls inside the bottom 40 px band, which opens the name box.
        tap(10, 630);
        waitFor(() -> Display.getDisplay(sparky).getCurrent() instanceof TextBox);
        TextBox box = (TextBox) Display.getDisplay(sparky).getCurrent();
        box.setString("Ann Lee");
        // Cleared so that only the requests made after OK are checked.
        queries.clear();
        // Calls the listener directly with the OK command, as the box would.
        game.commandAction(game.ok, box);
        waitFor(() -> Display.getDisplay(sparky).getCurrent() == game);
        waitFor(() -> queries.size() >= 2);
        // The space in the name goes out as '+'.
        assertTrue(queries.get(0).startsWith(
                "name=Ann+Lee&score=" + ScoreRenderer.sumBestScores() + "&country="));
        // Once submitted, the scores screen fetches the list again
        assertEquals("null", queries.get(1));
    }
}

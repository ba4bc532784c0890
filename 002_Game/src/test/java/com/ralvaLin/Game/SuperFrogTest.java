/*
 * Drives the SuperFrog game headlessly under MicroEmulator, and reads and writes Main's private
 * fields by reflection through field, number and set. Most tests call newGame, which stops the
 * game thread, seeds the random source and presses the left soft key (-21) to start a fresh game.
 * Play is then stepped by hand: pass runs one turn of Main.run on the test thread, moving cars,
 * items and holes, and paint draws one frame into an off-screen image, which also advances the
 * time bar and the level banner. Keys go straight to keyPressed, menu entries go through choose
 * and back, and the best score is read from record 1 of the game's record store.
 */
package com.ralvaLin.Game;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.Predicate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * SuperFrog's jobs (../shared/JOBS.md, F1 to F16), run through the Main that SuperFrog builds,
 * with the MIDlet started by MicroEmulator the way the phone starts it. Main's private state is
 * read and arranged by reflection, here alone.
 */
public class SuperFrogTest {

    /**
     * Name of the record store that holds the best score; best() opens it and F13 deletes it.
     */
    static final String STORE = "com.ralvaLin.Game.SuperFrog";

    static SuperFrog midlet;
    static Main main;
    static Image screen;

    /** Starts the MIDlet in the host once, and again after a test has ended it. */
    @Before
    public void start() throws Exception {
        if (!(MIDletBridge.getCurrentMIDlet() instanceof SuperFrog)) {
            launch();
        }
    }

    /**
     * Called by start() and again by F1, which stops the running loop and launches once more.
     */
    static void launch() throws Exception {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "com.ralvaLin.Game.SuperFrog"});
        midlet = (SuperFrog) MIDletBridge.getCurrentMIDlet();
        main = (Main) shown(d -> d instanceof Main);
        screen = Image.createImage(main.getWidth(), main.getHeight());
        // startApp shows Main, then starts its loop.
        for (int i = 0; i < 100 && field("gameThread") == null; i++) {
            Thread.sleep(20);
        }
    }

    /** Waits for the host to show a displayable: setCurrent lands asynchronously. */
    static Displayable shown(Predicate<Displayable> wanted) throws InterruptedException {
        // Polls up to 150 times at 20 ms, about three seconds.
        Display display = Display.getDisplay(midlet);
        for (int i = 0; i < 150; i++) {
            Displayable d = display.getCurrent();
            if (d != null && wanted.test(d)) {
                return d;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("not shown: " + display.getCurrent());
    }

    static Object field(String name) throws Exception {
        // getDeclaredField finds only fields declared on Main itself, and setAccessible opens
        // private ones to the test.
        Field f = Main.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(main);
    }

    static int number(String name) throws Exception {
        // Unboxes an int field; a field of another type fails with a ClassCastException.
        return (Integer) field(name);
    }

    static void set(String name, Object value) throws Exception {
        Field f = Main.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(main, value);
    }

    static Obj player() throws Exception {
        return (Obj) field("player");
    }

    static Obj[][] lanes() throws Exception {
        return (Obj[][]) field("lanes");
    }

    /** Stops the game's own loop and starts a new game with a fixed random sequence. */
    static void newGame() throws Exception {
        // The thread is read before stopThread, so the old loop can still be joined once it has
        // been told to stop.
        Thread loop = (Thread) field("gameThread");
        main.stopThread();
        if (loop != null) {
            loop.join(2000);
        }
        // Flushing pending repaints keeps a host paint, which advances timers, from landing after
        // the state is arranged.
        main.serviceRepaints();
        set("random", new Random(1));
        // -21 is the left soft key, which starts a new game.
        main.keyPressed(-21);
    }

    /** One pass of the game's own loop, on this thread: the interrupt ends run() at its wait. */
    static void pass() {
        // The turn runs on the test thread, so its changes can be checked as soon as pass returns.
        Thread.currentThread().interrupt();
        main.run();
        // Flushes any repaint the turn asked for before the test checks state.
        main.serviceRepaints();
    }

    /** One frame, painted the way the host paints the canvas. */
    static void paint() {
        main.paint(screen.getGraphics());
    }

    /** True when the screen shows d.png (a flat colour) at x, y. */
    static boolean spriteAt(int x, int y) throws Exception {
        int[] shown = new int[1];
        int[] sprite = new int[1];
        screen.getRGB(shown, 0, 1, x, y, 1, 1);
        // Compares one screen pixel with the top-left pixel of the sprite.
        Image.createImage("/d.png").getRGB(sprite, 0, 1, 0, 0, 1, 1);
        return shown[0] == sprite[0];
    }

    static void up(int times) {
        for (int i = 0; i < times; i++) {
            // KEY_NUM2 moves the frog up one row, from row 7 at the bottom toward row 0.
            main.keyPressed(Canvas.KEY_NUM2);
        }
    }

    /** The best score kept in the record store. */
    static int best() throws Exception {
        RecordStore rs = RecordStore.openRecordStore(STORE, false);
        try {
            // Record 1 holds the score as decimal text.
            return Integer.parseInt(new String(rs.getRecord(1)));
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Opens the Option menu with the select key and chooses entry i; returns what it shows. */
    static Displayable choose(int i) throws Exception {
        // -20 is the select key; it opens the Option list and pauses play.
        main.keyPressed(-20);
        List menu = (List) shown(d -> d instanceof List);
        menu.setSelectedIndex(i, true);
        main.commandAction((Command) field("selectCommand"), menu);
        // Entry 0 is Exit, which ends the MIDlet and shows no form, so nothing is waited for.
        return i == 0 ? null : shown(d -> d instanceof Form);
    }

    /** Back on a form or the menu: the game is shown again. */
    static void back(Displayable d) throws Exception {
        main.commandAction((Command) field("backCommand"), d);
        shown(s -> s == main);
    }

    /** The game loops that run: threads inside Main.run. */
    static int loops() {
        int n = 0;
        // Counts Main.run frames over the stacks of all live threads.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals(Main.class.getName()) && e.getMethodName().equals("run")) {
                    n++;
                }
            }
        }
        return n;
    }

    // F1
    @Test
    public void startShowsMainWithTheIntroAndStartsTheLoop() throws Exception {
        // Stopped first so that the relaunched MIDlet's loop is the only one running.
        main.stopThread();
        launch();
        assertSame(midlet.main, main);
        assertTrue(((Thread) field("gameThread")).isAlive());
        paint();
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // The intro is the right half of b.png, which differs from the play field on the left.
        int[] intro = new int[1];
        Image.createImage("/b.png").getRGB(intro, 0, 1, 120, 0, 1, 1);
        assertEquals(intro[0], pixel[0]);
    }

    // F2
    @Test
    public void leftSoftKeyStartsANewGameAndSavesABetterScore() throws Exception {
        newGame();
        // Moves the frog off its start, so the reset must put it back at (56, 122).
        up(3);
        int best = best();
        set("score", best + 100);
        set("lives", 1);
        set("level", 4);
        ((int[]) field("slotState"))[2] = 2;
        // The higher score is saved, then the new game resets lives to 3, level to 1, score to 0,
        // every hole to empty and the frog to row 7.
        main.keyPressed(-21);
        assertEquals(best + 100, best());
        assertEquals(3, number("lives"));
        assertEquals(1, number("level"));
        assertEquals(0, number("score"));
        assertArrayEquals(new int[5], (int[]) field("slotState"));
        assertEquals(7, number("currentRow"));
        assertEquals(56, player().getX());
        assertEquals(122, player().getY());
        Obj[][] lanes = lanes();
        assertEquals(6, lanes.length);
        // Level 1 lanes hold one or two cars; F6 checks two or three at level 7.
        for (Obj[] lane : lanes) {
            assertTrue(lane.length >= 1 && lane.length <= 2);
        }

        set("score", 1);
        main.keyPressed(-21);
        assertEquals("a lower score is not saved", best + 100, best());

        set("score", 123456);
        // Painting clamps the score to 99999 before it draws the digits; the pixels at (37, 5) and
        // (110, 5) must match d.png.
        paint();
        assertEquals(99999, number("score"));
        assertTrue("score cells", spriteAt(37, 5));
        assertTrue("level digit", spriteAt(110, 5));
    }

    // F3
    @Test
    public void keysMoveTheFrogAndLeavingTheFieldSidewaysCostsALife() throws Exception {
        newGame();
        main.keyPressed(Canvas.KEY_NUM2);
        main.keyPressed(main.getKeyCode(Canvas.UP));
        // Both 2 and UP go one row up and score 9 each: row 7 to 5, y 122 to 97, score 18.
        assertEquals(5, number("currentRow"));
        assertEquals(97, player().getY());
        assertEquals(18, number("score"));
        main.keyPressed(Canvas.KEY_NUM8);
        main.keyPressed(main.getKeyCode(Canvas.DOWN));
        main.keyPressed(Canvas.KEY_NUM8);
        // Three downs from row 5 stop at the bottom row 7, and the third changes nothing.
        assertEquals(7, number("currentRow"));
        assertEquals(122, player().getY());
        main.keyPressed(Canvas.KEY_NUM4);
        main.keyPressed(main.getKeyCode(Canvas.LEFT));
        main.keyPressed(Canvas.KEY_NUM6);
        // Sideways steps are 4 pixels: 56 - 4 - 4 + 4 = 52, then RIGHT brings the frog back to 56.
        assertEquals(52, player().getX());
        main.keyPressed(main.getKeyCode(Canvas.RIGHT));
        assertEquals(56, player().getX());

        for (int i = 0; i < 14; i++) {
            main.keyPressed(Canvas.KEY_NUM6);
        }
        // Fourteen steps right reach x 112 with no loss; the fifteenth leaves the field, costs a
        // life and sends the frog back to x 56.
        assertEquals(112, player().getX());
        assertEquals(3, number("lives"));
        main.keyPressed(Canvas.KEY_NUM6);
        assertEquals(2, number("lives"));
        assertEquals(56, player().getX());
    }

    // F4
    @Test
    public void eachPassMovesTheCarsAndACarOnTheFrogsRowCostsALife() throws Exception {
        newGame();
        Obj[] lane = lanes()[0];
        int[] start = new int[lane.length];
        for (int i = 0; i < lane.length; i++) {
            start[i] = lane[i].getX();
        }
        pass();
        // One pass moves each car by its speed.
        assertEquals(start[0] + lane[0].getSpeed(), lane[0].getX());

        // The last car gone past the side it moves toward sends the lane back to its start.
        Obj last = lane[lane.length - 1];
        // A car moving right is put at x 120, past the right side. A car moving left is put where
        // one move by its speed lands it at -width - 1, fully off the left side: for width 16 and
        // speed -2 it goes to -15, then -17 after the move.
        last.setX(last.getSpeed() > 0 ? 120 : -last.getWidth() - last.getSpeed() - 1);
        pass();
        for (int i = 0; i < lane.length; i++) {
            assertEquals(start[i], lane[i].getX());
        }

        // Row 0 is lane 0; rows 4 to 6 are lanes 3 to 5.
        up(7);
        lane[0].setX(player().getX() - 4);
        pass();
        assertEquals(2, number("lives"));
        assertEquals(7, number("currentRow"));
        // Three ups from row 7 reach row 4, which lane 3 serves.
        up(3);
        lanes()[3][0].setX(player().getX() - 4);
        pass();
        assertEquals(1, number("lives"));
    }

    /** Puts the frog on the top row lined up with hole i and presses up. */
    static void enterHole(int i) throws Exception {
        up(7);
        player().setX(((int[]) field("slotX"))[i] + 1);
        // The eighth press goes from row 0 into the row of holes.
        up(1);
    }

    // F5
    @Test
    public void upIntoAnEmptyHoleScoresAndAFullOrMissedHoleCostsALife() throws Exception {
        newGame();
        enterHole(2);
        // Eight rows at 9 each plus 200 for the hole make 272; the hole is marked 2 and the frog
        // starts again at row 7 with no life lost.
        assertEquals(8 * 9 + 200, number("score"));
        assertEquals(2, ((int[]) field("slotState"))[2]);
        assertEquals(7, number("currentRow"));
        assertEquals(3, number("lives"));

        enterHole(2);
        assertEquals("a full hole", 2, number("lives"));
        up(7);
        player().setX(44);
        up(1);
        assertEquals("between holes", 1, number("lives"));
    }

    /** Fills holes 0 to 3 and enters hole 4. */
    static void clearLevel() throws Exception {
        // Four holes are marked filled directly, so only the last entry is played.
        int[] slots = (int[]) field("slotState");
        for (int i = 0; i < 4; i++) {
            slots[i] = 2;
        }
        enterHole(4);
    }

    // F6
    @Test
    public void theFifthHoleClearsTheLevelAndTheBannerHoldsPlay() throws Exception {
        newGame();
        Obj[][] lanes = lanes();
        clearLevel();
        // Clearing a level adds 500 to the 272, raises the level, empties the holes and builds new
        // lanes.
        assertEquals(8 * 9 + 200 + 500, number("score"));
        assertEquals(2, number("level"));
        assertArrayEquals(new int[5], (int[]) field("slotState"));
        assertNotSame(lanes, lanes());

        Obj car = lanes()[0][0];
        int x = car.getX();
        // While the level banner shows, a pass leaves the cars in place.
        pass();
        assertEquals("the banner holds the cars", x, car.getX());
        // Paints until overlayTimer reaches 10, from wherever earlier paints left it; at 10 play
        // is still held and the next paint ends the banner.
        for (int shown = number("overlayTimer"); shown < 10; shown++) {
            paint();
        }
        assertTrue((Boolean) field("paused"));
        paint();
        assertFalse("the banner ends after 11 frames", (Boolean) field("paused"));

        set("level", 6);
        clearLevel();
        assertEquals(7, number("level"));
        for (Obj[] lane : lanes()) {
            assertTrue(lane.length >= 2 && lane.length <= 3);
        }
        // Eleven paints let the level 7 banner end before the next clear.
        for (int i = 0; i < 11; i++) {
            paint();
        }
        set("level", 9);
        clearLevel();
        assertEquals(1, number("level"));
    }

    // F7
    @Test
    public void theTimeBarRunsOutAfter150PaintsAndCostsALife() throws Exception {
        newGame();
        // Each paint uses one step of the time bar: 149 leave the lives alone, and the 150th costs
        // a life and restarts the bar at 0.
        for (int i = 0; i < 149; i++) {
            paint();
        }
        assertEquals(3, number("lives"));
        paint();
        assertEquals(2, number("lives"));
        assertEquals(0, number("timeUsed"));
    }

    // F8
    @Test
    public void itemsComeAndGoAndTouchingOneGivesItsBonus() throws Exception {
        newGame();
        Obj[] items = (Obj[]) field("items");
        Obj item = null;
        for (int i = 0; i < 100 && item == null; i++) {
            set("itemTimer", 30);
            pass();
            assertEquals(0, number("itemTimer"));
            for (Obj it : items) {
                // x 130 is where an item that is not shown is parked, off the field.
                if (it.getX() != 130) {
                    item = it;
                }
            }
        }
        assertNotNull("an item comes", item);
        assertTrue(item.getX() >= 0 && item.getX() <= 112 && item.getY() >= 31 && item.getY() <= 121);
        for (int i = 0; i < 100 && item.getX() != 130; i++) {
            set("itemTimer", 30);
            pass();
        }
        assertEquals("and goes", 170, item.getY());

        set("timeUsed", 100);
        // Each type gives its own bonus: 205 restarts the time bar, 206 adds 300 points and 207
        // adds a life, up to six.
        touch(item, 205);
        assertTrue("the time bar starts again", number("timeUsed") <= 1);
        assertEquals("a touched item goes back", 130, item.getX());
        int score = number("score");
        int lives = number("lives");
        touch(item, 206);
        assertEquals(score + 300, number("score"));
        touch(item, 207);
        assertEquals(lives + 1, number("lives"));
        set("lives", 6);
        touch(item, 207);
        assertEquals("no life above six", 6, number("lives"));
        assertEquals(score + 600, number("score"));
    }

    /** Puts the item, as the given type, on the frog and runs a pass. */
    static void touch(Obj item, int type) throws Exception {
        // Placing the item at the frog's position makes the next pass count it as touched.
        item.setObjByType(type);
        item.setX(player().getX());
        item.setY(player().getY());
        pass();
    }

    // F9
    @Test
    public void holesAreBlockedAndClearedNeverMoreThanTwo() throws Exception {
        newGame();
        int[] slots = (int[]) field("slotState");
        // Hole 0 holds a frog and holes 1 to 3 are blocked, so three holes start blocked.
        slots[0] = 2;
        slots[1] = 1;
        slots[2] = 1;
        slots[3] = 1;
        boolean blocked = false;
        boolean cleared = false;
        for (int i = 0; i < 30; i++) {
            set("slotTimer", 28);
            boolean wasBlocked = slots[4] == 1;
            pass();
            assertEquals(0, number("slotTimer"));
            int n = 0;
            for (int s : slots) {
                n += s == 1 ? 1 : 0;
            }
            // Starting from three, the number of blocked holes must be two or fewer after the
            // first pass and stay so.
            assertTrue(n <= 2);
            assertEquals("a hole with a frog stays", 2, slots[0]);
            // Over 30 passes, hole 4 must at some point become blocked and at some point be
            // cleared again.
            blocked |= !wasBlocked && slots[4] == 1;
            cleared |= wasBlocked && slots[4] == 0;
        }
        assertTrue(blocked && cleared);
    }

    // F10
    @Test
    public void losingTheLastLifeEndsTheGameAndOnlySystemKeysAct() throws Exception {
        newGame();
        set("lives", 1);
        set("score", best() + 10);
        int score = number("score");
        // From x 56, fourteen steps left reach x 0, and the fifteenth leaves the field and takes
        // the last life.
        for (int i = 0; i < 15; i++) {
            main.keyPressed(Canvas.KEY_NUM4);
        }
        assertTrue((Boolean) field("gameOver"));
        // Game over drops the lanes and saves the higher score.
        assertNull(lanes());
        assertEquals(score, best());
        paint();
        assertTrue("game-over strip", spriteAt(10, 45));

        // After the game a move key changes nothing, while 5 still pauses and -21 starts a new
        // game.
        main.keyPressed(Canvas.KEY_NUM2);
        assertEquals(score, number("score"));
        main.keyPressed(Canvas.KEY_NUM5);
        assertTrue((Boolean) field("paused"));
        main.keyPressed(-21);
        assertFalse((Boolean) field("gameOver"));
    }

    // F11
    @Test
    public void fivePausesAndResumesAndWhilePausedNothingChanges() throws Exception {
        newGame();
        main.keyPressed(Canvas.KEY_NUM5);
        assertTrue((Boolean) field("paused"));
        Obj car = lanes()[0][0];
        int x = car.getX();
        // While paused, a pass moves no car and a move key neither changes the row nor scores.
        pass();
        main.keyPressed(Canvas.KEY_NUM2);
        assertEquals(x, car.getX());
        assertEquals(7, number("currentRow"));
        assertEquals(0, number("score"));
        paint();
        // The pause overlay is drawn in the colour of d.png at (32, 45).
        assertTrue("pause overlay", spriteAt(32, 45));

        main.keyPressed(Canvas.KEY_NUM5);
        assertFalse((Boolean) field("paused"));
        pass();
        // Once resumed, a pass moves the car by its speed again.
        assertEquals(x + car.getSpeed(), car.getX());
    }

    // F12
    @Test
    public void selectKeyOpensTheOptionMenuAndBackResumes() throws Exception {
        newGame();
        main.keyPressed(-20);
        List menu = (List) shown(d -> d instanceof List);
        assertTrue((Boolean) field("paused"));
        assertEquals("Option", menu.getTitle());
        String[] entries = {"Exit", "High Score", "Help", "About"};
        assertEquals(entries.length, menu.size());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], menu.getString(i));
        }
        back(menu);
        assertFalse((Boolean) field("paused"));

        // Back from the menu resumes play only if the menu itself paused it; a pause made with 5
        // beforehand stays.
        main.keyPressed(Canvas.KEY_NUM5);
        main.keyPressed(-20);
        Obj car = lanes()[0][0];
        int x = car.getX();
        pass();
        assertEquals("play paused by 5 stays paused behind the menu", x, car.getX());
        back(shown(d -> d instanceof List));
        assertTrue((Boolean) field("paused"));
    }

    static String text(Displayable form) {
        // Reads the first item of a form opened from the menu as a StringItem.
        return ((StringItem) ((Form) form).get(0)).getText();
    }

    // F13
    @Test
    public void highScoreShowsTheBestScoreKeptInTheRecordStore() throws Exception {
        newGame();
        // With the store deleted, opening High Score creates it holding 0; the label is matched
        // exactly as the game writes it.
        RecordStore.deleteRecordStore(STORE);
        Displayable form = choose(1);
        assertEquals("High Score", form.getTitle());
        assertEquals("made with 0 on first use", "The Hight Socre:0", text(form));
        assertEquals(0, best());
        back(form);

        set("score", 777);
        // -21 saves 777 as the new best before it resets the game.
        main.keyPressed(-21);
        form = choose(1);
        assertEquals("The Hight Socre:777", text(form));
        back(form);
        assertFalse((Boolean) field("paused"));
    }

    // F14
    @Test
    public void helpAndAboutShowTheirTextAndBackResumes() throws Exception {
        newGame();
        // Entries 2 and 3 show Help and About, whose text comes from Main's taskText and aboutText
        // fields.
        for (int i = 2; i <= 3; i++) {
            Displayable form = choose(i);
            assertEquals(i == 2 ? "Help" : "About", form.getTitle());
            assertEquals(field(i == 2 ? "taskText" : "aboutText"), text(form));
            back(form);
            assertFalse((Boolean) field("paused"));
        }
    }

    // F15
    @Test
    public void exitSavesTheBestScoreAndEndsTheMidlet() throws Exception {
        newGame();
        set("score", best() + 10);
        int score = number("score");
        // Exit saves the higher score and ends the MIDlet, so the next test's start() launches
        // again.
        choose(0);
        assertEquals(score, best());
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof SuperFrog);
    }

    // F16
    @Test
    public void pauseAppStopsTheLoopAndStartAppRunsExactlyOne() throws Exception {
        newGame();
        // A start while the loop is stopped makes a new gameThread, read next so that it can be
        // joined after pauseApp.
        MIDletBridge.getMIDletAccess(midlet).startApp();
        Thread loop = (Thread) field("gameThread");
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        loop.join(1000);
        // No thread remains inside Main.run, and the cars stay still for half a second.
        assertEquals(0, loops());
        Obj car = lanes()[0][0];
        int x = car.getX();
        Thread.sleep(500);
        assertEquals("nothing moves", x, car.getX());

        MIDletBridge.getMIDletAccess(midlet).startApp();
        // A second start, too, leaves one loop.
        MIDletBridge.getMIDletAccess(midlet).startApp();
        Thread.sleep(300);
        // Two starts in a row must not leave two loops running.
        assertEquals(1, loops());
        // Stops the loop so that it does not keep running into the next test.
        main.stopThread();
    }
}

/*
 * Drives the BombSub game headlessly under MicroEmulator. start() boots the MIDlet only when the
 * current one is not a BombSub, and keeps the Main canvas and an off-screen image in static fields
 * that every test shares. Most tests stop the game's own thread with stopLoop, reseed the random
 * source and call newGame. They then place the boat, bombs, subs and mines directly and step the
 * game by hand with frame(), which paints into the off-screen image and so plays one game step.
 * The exit test ends the MIDlet, so the next start() launches a fresh one.
 */
package com.ralvaLin.Game;

import static org.junit.Assert.*;

import java.util.Random;
import java.util.function.Predicate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * BombSub's jobs (../shared/JOBS.md, B1 to B11), run through the Main that BombSub.startApp
 * builds, with the MIDlet started by MicroEmulator the way the phone starts it.
 */
public class BombSubTest {

    /**
     * The current MIDlet's canvas; B1 replaces it when startApp builds a new Main, and the helpers
     * read it from here.
     */
    static Main main;
    /**
     * Off-screen image the size of the canvas, painted by frame() so the game can be stepped
     * without the host painting.
     */
    static Image screen;

    /** Starts the MIDlet in the host once, and again after a test has ended it. */
    @Before
    public void start() throws Exception {
        // After the exit test the current MIDlet is no longer a BombSub, so this launches again;
        // otherwise the running one is reused.
        if (!(MIDletBridge.getCurrentMIDlet() instanceof BombSub)) {
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "com.ralvaLin.Game.BombSub"});
            main = (Main) shown(d -> d instanceof Main);
            screen = Image.createImage(main.getWidth(), main.getHeight());
        }
    }

    /** Waits for the host to show a displayable: setCurrent lands asynchronously. */
    static Displayable shown(Predicate<Displayable> wanted) throws InterruptedException {
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        // Polls up to 150 times at 20 ms, about three seconds, before failing with whatever is
        // shown.
        for (int i = 0; i < 150; i++) {
            Displayable d = display.getCurrent();
            if (d != null && wanted.test(d)) {
                return d;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("not shown: " + display.getCurrent());
    }

    /** Ends the game's own loop, so that frames are stepped by hand. */
    static void stopLoop() throws InterruptedException {
        // Clearing bRun lets the loop leave by itself. The join waits at most two seconds, and the
        // assertion fails the test if the thread still runs, since a live loop would race the
        // hand-stepped frames.
        main.bRun = false;
        main.thread.join(2000);
        assertFalse(main.thread.isAlive());
    }

    /** One frame, painted the way the host paints the canvas. */
    static void frame() {
        // Painting is what plays a step: in B3 one call moves a bomb from y 10 to 12.
        main.paint(screen.getGraphics());
    }

    // B1
    @Test
    public void startShowsTheCentredPlayAreaAndTheLoopPlaysFrames() throws Exception {
        BombSub bs = (BombSub) MIDletBridge.getCurrentMIDlet();
        if (main.thread.isAlive()) {
            stopLoop();
        }
        // startApp builds a new Main, so the new one is waited for by identity and not just by
        // type.
        Main old = main;
        MIDletBridge.getMIDletAccess(bs).startApp();
        main = (Main) shown(d -> d instanceof Main && d != old);
        assertSame(bs.main, main);
        // The Main.WIDTH by Main.HEIGHT play area sits at half the spare room on each axis.
        assertEquals((main.getWidth() - Main.WIDTH) / 2, main.x);
        assertEquals((main.getHeight() - Main.HEIGHT) / 2, main.y);
        assertEquals(5, main.boat.getX());
        assertEquals(0, main.boat.getY());
        assertEquals(5, main.life);
        assertEquals(0, main.score);
        assertEquals(1, main.level);

        // Idle subs are sent in by the first frame; a later frame moves them on.
        Obj sub = main.subs[0];
        // Each wait lasts up to two seconds: first for the loop to send the sub in, then for x to
        // change, which proves the thread plays frames.
        for (int i = 0; i < 100 && sub.checkStatus() == 0; i++) {
            Thread.sleep(20);
        }
        int x = sub.getX();
        for (int i = 0; i < 100 && sub.getX() == x; i++) {
            Thread.sleep(20);
        }
        assertNotEquals("the loop plays frames", x, sub.getX());
        // Stopped again so that later tests get a Main that moves only when painted.
        stopLoop();
        frame();
    }

    /** Sends a sub across at (40, 30) and drops a bomb onto it: one frame. */
    static void sinkOneSub() {
        Obj sub = main.subs[0];
        // Type 5 enters from the left, moving right; the bomb at (41, 27) sits just above the sub,
        // close enough to hit it within this frame.
        sub.setType((byte) 5);
        sub.setSpeed((byte) 2, (byte) 0);
        sub.setPos(40, 30);
        sub.setStatus((byte) 1);
        Obj bomb = main.bombs[0];
        bomb.setType((byte) 2);
        bomb.setPos(41, 27);
        bomb.setStatus((byte) 1);
        // One frame both moves and collides; at level 1 each sink adds 210 to the score.
        frame();
    }

    /** A new game with the loop stopped and a fixed random sequence. */
    static void newGame() throws InterruptedException {
        if (main.thread.isAlive()) {
            stopLoop();
        }
        // Pending repaints are flushed first, so no host paint can play a step after the state has
        // been arranged.
        main.serviceRepaints();
        // A fixed seed makes the sides, depths and mines of the subs the same on every run.
        main.rand = new Random(1);
        main.newGame();
    }

    // B2
    @Test
    public void leftAndRightStepTheBoatInsideThePlayArea() throws Exception {
        newGame();
        main.keyPressed(main.getKeyCode(Canvas.RIGHT));
        // Each key moves the boat 4: from 5 to 9, back to 1, then clamped at 0 rather than -3.
        assertEquals(9, main.boat.getX());
        main.keyPressed(main.getKeyCode(Canvas.LEFT));
        main.keyPressed(main.getKeyCode(Canvas.LEFT));
        assertEquals(1, main.boat.getX());
        main.keyPressed(main.getKeyCode(Canvas.LEFT));
        assertEquals(0, main.boat.getX());
        for (int i = 0; i < 30; i++) {
            main.keyPressed(main.getKeyCode(Canvas.RIGHT));
        }
        // Thirty steps of 4 would overrun, so the boat stops with its right edge on the edge of
        // the play area.
        assertEquals(Main.WIDTH - main.boat.getWidth(), main.boat.getX());
    }

    // B3
    @Test
    public void downAndFireDropBombsFromTheBoatFiveAtMost() throws Exception {
        newGame();
        main.keyPressed(main.getKeyCode(Canvas.DOWN));
        Obj bomb = main.bombs[0];
        assertEquals(1, bomb.checkStatus());
        // A bomb starts under the middle of the boat at y 10 and sinks 2 per frame.
        assertEquals(5 + main.boat.getWidth() / 2, bomb.getX());
        assertEquals(10, bomb.getY());
        frame();
        assertEquals(12, bomb.getY());

        main.keyPressed(main.getKeyCode(Canvas.FIRE));
        assertEquals(1, main.bombs[1].checkStatus());
        for (int i = 0; i < 3; i++) {
            main.keyPressed(main.getKeyCode(Canvas.DOWN));
        }
        main.boat.setX(60);
        // With all five bombs active, a launch from x 60 would put a bomb at x 60 or beyond; none
        // is there.
        main.keyPressed(main.getKeyCode(Canvas.FIRE));
        for (Obj b : main.bombs) {
            assertEquals(1, b.checkStatus());
            assertTrue("a sixth bomb is not launched", b.getX() < 60);
        }

        bomb.setY(60);
        frame();
        assertEquals("a bomb leaving at the bottom is idle again", 0, bomb.checkStatus());
    }

    // B4
    @Test
    public void subsCrossFromEitherSideAndLayMinesThatRise() throws Exception {
        newGame();
        // The first frame sends every idle sub in, at a depth from 15 to 52.
        frame();
        for (Obj sub : main.subs) {
            assertEquals(1, sub.checkStatus());
            assertTrue(sub.getY() >= 15 && sub.getY() <= 52);
            if (sub.getType() == 5) {
                assertEquals(main.subSP, sub.xs);
                // Type 5 waits off the left edge and moves right at subSP; type 4 waits off the
                // right edge and moves left.
                assertTrue(sub.getX() >= -Main.WIDTH && sub.getX() < 0);
            } else {
                assertEquals(4, sub.getType());
                assertEquals(-main.subSP, sub.xs);
                assertTrue(sub.getX() >= Main.WIDTH && sub.getX() < 2 * Main.WIDTH);
            }
        }
        int x = main.subs[0].getX();
        frame();
        assertEquals(x + main.subs[0].xs, main.subs[0].getX());

        Obj mine = null;
        // Plays up to ten frames until any mine is active.
        for (int i = 0; i < 10 && mine == null; i++) {
            for (Obj m : main.mines) {
                if (m.checkStatus() == 1) {
                    mine = m;
                }
            }
            frame();
        }
        assertNotNull("moving subs lay mines", mine);
        int y = mine.getY();
        frame();
        assertEquals(y - 1, mine.getY());
    }

    // B5
    @Test
    public void aBombTouchingAMovingSubSinksItOnceAndBothExplode() throws Exception {
        newGame();
        // A second bomb also overlapping the sub checks that the sub is scored and sunk only once.
        main.bombs[1].setPos(44, 27);
        main.bombs[1].setStatus((byte) 1);
        sinkOneSub();
        assertEquals("a sunk sub scores once, for the first bomb", 210, main.score);
        assertEquals(1, main.bombs[1].checkStatus());
        assertEquals(2, main.subs[0].checkStatus());
        // Type 6 is the explosion that both the sunk sub and the bomb that hit it take on.
        assertEquals(6, main.subs[0].getType());
        assertEquals(6, main.bombs[0].getType());
        frame();
        assertEquals("the explosion shows for one frame", 0, main.subs[0].checkStatus());
        assertEquals(0, main.bombs[0].checkStatus());
        assertEquals(2, main.bombs[0].getType());
    }

    // B6
    @Test
    public void aMineAtTheSurfaceUnderTheBoatCostsALifeAndTheLastEndsTheGame() throws Exception {
        newGame();
        main.boat.setX(40);
        Obj mine = main.mines[0];
        // At y 11 the mine is at the surface; x 30 is left of the boat at 40, so the two do not
        // touch.
        mine.setPos(30, 11);
        mine.setStatus((byte) 1);
        frame();
        assertEquals("a mine beside the boat misses", 5, main.life);

        mine.setPos(45, 11);
        frame();
        assertEquals(4, main.life);
        // Type 7 is the hit boat, shown for one frame; the next frame restores type 1 and puts the
        // boat back at x 5.
        assertEquals(7, main.boat.getType());
        assertEquals(6, mine.getType());
        frame();
        assertEquals(1, main.boat.getType());
        assertEquals(5, main.boat.getX());

        main.life = 1;
        mine.setType((byte) 3);
        // The boat is back at x 5, so a mine at x 10 hits it and takes the last life.
        mine.setPos(10, 11);
        mine.setStatus((byte) 1);
        frame();
        assertEquals(0, main.life);
        main.keyPressed(main.getKeyCode(Canvas.DOWN));
        frame();
        assertEquals("no frame is played after the game", 10, main.bombs[0].getY());
        // "Game Over" and the score are written in white below the surface strip.
        int[] rgb = new int[Main.WIDTH * (Main.HEIGHT - 12)];
        main.imgBack.getRGB(rgb, 0, Main.WIDTH, 0, 12, Main.WIDTH, Main.HEIGHT - 12);
        boolean text = false;
        for (int p : rgb) {
            // Alpha is masked off, so only the colour has to be pure white.
            text |= (p & 0xffffff) == 0xffffff;
        }
        assertTrue(text);
    }

    // B7
    @Test
    public void sinkingTheLevelsSubsBuildsTheNextLevelAndNineWrapsToOne() throws Exception {
        newGame();
        // Four sinks clear level 1: level 2 keeps four subs but has six mines, and hits and lives
        // are reset.
        for (int i = 0; i < 4; i++) {
            sinkOneSub();
        }
        assertEquals(2, main.level);
        assertEquals(4, main.subs.length);
        assertEquals(6, main.mines.length);
        assertEquals(0, main.hits);
        assertEquals(4 * 210, main.score);
        assertEquals(5, main.life);

        main.level = 9;
        // init rebuilds the objects of the level from level; level 9 has ten subs.
        main.init();
        assertEquals(10, main.subs.length);
        for (int i = 0; i < 10; i++) {
            sinkOneSub();
        }
        assertEquals(1, main.level);
        assertEquals(4, main.subs.length);
        assertEquals(4, main.mines.length);
        // Level 9 sinks score 290 each, and clearing level 9 wraps back to level 1 with four subs
        // and four mines.
        assertEquals(4 * 210 + 10 * 290, main.score);
    }

    // B8
    @Test
    public void startCommandBeginsANewGame() throws Exception {
        newGame();
        sinkOneSub();
        main.life = 2;
        main.level = 3;
        // Leaves a game in progress at level 3, with two lives and a moved boat, for the start
        // command to reset.
        main.init();
        Obj boat = main.boat;
        Obj bomb = main.bombs[0];
        main.boat.setX(50);
        main.commandAction(main.cmdStart, main);
        assertEquals(0, main.score);
        assertEquals(5, main.life);
        assertEquals(1, main.level);
        // The new game replaces the objects rather than resetting them, and its subs start idle.
        assertNotSame(boat, main.boat);
        assertNotSame(bomb, main.bombs[0]);
        assertEquals(5, main.boat.getX());
        assertEquals(4, main.subs.length);
        assertEquals(0, main.subs[0].checkStatus());
    }

    // B9, B10
    @Test
    public void aboutAndHelpShowTheirFormAndBackReturnsToTheGame() throws Exception {
        for (Command c : new Command[]{main.cmdAbout, main.cmdHelp}) {
            main.commandAction(c, main);
            Form form = (Form) shown(d -> d instanceof Form);
            assertEquals(c.getLabel(), form.getTitle());
            main.commandAction(main.cmdBack, form);
            assertNull(main.form);
            shown(d -> d == main);
        }
    }

    // B11
    @Test
    public void exitStopsTheLoopAndEndsTheMidlet() throws Exception {
        // Earlier tests stopped the loop, so one is started here for exit to stop.
        main.bRun = true;
        main.thread = new Thread(main);
        main.thread.start();
        main.commandAction(main.cmdExit, main);
        main.thread.join(2000);
        assertFalse(main.thread.isAlive());
        // The MIDlet is gone, so the next test's start() launches a new one.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof BombSub);
    }
}

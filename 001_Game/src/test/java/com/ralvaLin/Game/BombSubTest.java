package com.ralvaLin.Game;

import static org.junit.Assert.*;

import java.util.function.Predicate;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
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

    static Main main;
    static Image screen;

    /** Starts the MIDlet in the host once, and again after a test has ended it. */
    @Before
    public void start() throws Exception {
        if (!(MIDletBridge.getCurrentMIDlet() instanceof BombSub)) {
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "com.ralvaLin.Game.BombSub"});
            main = (Main) shown(d -> d instanceof Main);
            screen = Image.createImage(main.getWidth(), main.getHeight());
        }
    }

    /** Waits for the host to show a displayable: setCurrent lands asynchronously. */
    static Displayable shown(Predicate<Displayable> wanted) throws InterruptedException {
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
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
        main.bRun = false;
        main.thread.join(2000);
        assertFalse(main.thread.isAlive());
    }

    /** One frame, painted the way the host paints the canvas. */
    static void frame() {
        main.paint(screen.getGraphics());
    }

    // B1
    @Test
    public void startShowsTheCentredPlayAreaAndTheLoopPlaysFrames() throws Exception {
        BombSub bs = (BombSub) MIDletBridge.getCurrentMIDlet();
        Main old = main;
        MIDletBridge.getMIDletAccess(bs).startApp();
        main = (Main) shown(d -> d instanceof Main && d != old);
        assertSame(bs.main, main);
        assertEquals((main.getWidth() - Main.WIDTH) / 2, main.x);
        assertEquals((main.getHeight() - Main.HEIGHT) / 2, main.y);
        assertEquals(5, main.boat.getX());
        assertEquals(0, main.boat.getY());
        assertEquals(5, main.life);
        assertEquals(0, main.score);
        assertEquals(1, main.level);

        // Idle subs are sent in by the first frame; a later frame moves them on.
        Obj sub = main.subs[0];
        for (int i = 0; i < 100 && sub.checkStatus() == 0; i++) {
            Thread.sleep(20);
        }
        int x = sub.getX();
        for (int i = 0; i < 100 && sub.getX() == x; i++) {
            Thread.sleep(20);
        }
        assertNotEquals("the loop plays frames", x, sub.getX());
        stopLoop();
        frame();
    }
}

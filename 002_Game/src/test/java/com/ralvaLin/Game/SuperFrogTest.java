package com.ralvaLin.Game;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.function.Predicate;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * SuperFrog's jobs (../shared/JOBS.md, F1 to F16), run through the Main that SuperFrog builds,
 * with the MIDlet started by MicroEmulator the way the phone starts it.
 */
public class SuperFrogTest {

    static SuperFrog frog;
    static Main main;

    /** Starts the MIDlet in the host once, and again after a test has ended it. */
    @Before
    public void start() throws Exception {
        if (!(MIDletBridge.getCurrentMIDlet() instanceof SuperFrog)) {
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "com.ralvaLin.Game.SuperFrog"});
            frog = (SuperFrog) MIDletBridge.getCurrentMIDlet();
            main = (Main) shown(d -> d instanceof Main);
        }
    }

    /** Waits for the host to show a displayable: setCurrent lands asynchronously. */
    static Displayable shown(Predicate<Displayable> wanted) throws InterruptedException {
        Display display = Display.getDisplay(frog);
        for (int i = 0; i < 150; i++) {
            Displayable d = display.getCurrent();
            if (d != null && wanted.test(d)) {
                return d;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("not shown: " + display.getCurrent());
    }

    /** Reads a private field of Main, in tests alone. */
    static Object field(String name) throws Exception {
        Field f = Main.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(main);
    }

    // F1
    @Test
    public void startShowsMainWithTheIntroAndStartsTheLoop() throws Exception {
        assertSame(frog.main, main);
        assertTrue(((Thread) field("gameThread")).isAlive());
        Image screen = Image.createImage(main.getWidth(), main.getHeight());
        main.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // The intro is the right half of b.png, which differs from the play field on the left.
        Image background = Image.createImage("/b.png");
        int[] intro = new int[1];
        background.getRGB(intro, 0, 1, 120, 0, 1, 1);
        assertEquals(intro[0], pixel[0]);
    }
}

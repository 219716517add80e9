/*
 * Checks the menus one feature per test, each on a fresh Phone that close() stops afterwards. The
 * start test paints frames itself and reads canvas fields between them to follow the splash
 * pictures, the resource load and the title. The others begin at the title through toMenu, press
 * keys and read gameMode, menuselect and the MIDlet's flags. The vibration test watches System.out
 * for the startVibra line printed when the player's boat hits a wall.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1, 2, 3, 8, 9 and 10 of JOBS.md: start, title menu, boats, settings, help, exit. */
public class MenusTest {
    private Phone p = new Phone();

    @After
    public void close() {
        p.close();
    }

    /**
     * Reads a canvas field on the event thread, so it sees the state between two frames.
     */
    private Object image(String field) {
        return p.on(() -> Phone.get(p.canvas, field));
    }

    @Test
    public void startShowsSplashesThenLoadsResourcesAndOpensTheTitle() {
        assertTrue(p.until(10, () -> p.i("gameMode") == Phone.SPLASH));
        Object s0 = image("simg");
        assertNotNull(s0);
        // The test takes waitFlag reaching 20 as the switch to the second splash, so simg must
        // then hold another image.
        assertTrue(p.until(30, () -> p.i("waitFlag") >= 20));
        assertNotSame(s0, image("simg"));
        assertNotNull(image("simg"));
        assertTrue(p.until(30, () -> p.i("gameMode") == 0));
        // 65 entries: the 62 images and 3 tracks that Pack writes into res.dat.
        assertEquals(65, p.midlet.resnum);
        // Once loading runs (gameMode 0), the splash image is let go.
        assertNull(image("simg"));
        assertTrue(p.until(30, () -> p.i("gameMode") == Phone.TITLE));
        assertEquals(86, p.on(() -> p.i("loadBarWidth")).intValue());
        assertNotNull(p.on(() -> ((Object[]) Phone.get(p.canvas, "img"))[5]));
        // No key has yet been pressed on the title, so isPressedStart is still false; the next
        // test sees it true after toMenu.
        assertFalse(p.on(() -> (Boolean) Phone.get(p.canvas, "isPressedStart")));
    }

    @Test
    public void titleMenuWrapsAndChooses() {
        p.toMenu();
        assertTrue(p.on(() -> (Boolean) Phone.get(p.canvas, "isPressedStart")));
        // Five presses of 8 from the top come back to entry 0, so the menu has five entries and
        // wraps; 2 from entry 0 goes to entry 4, the last.
        p.keys(Phone.K8, Phone.K8, Phone.K8, Phone.K8, Phone.K8);
        assertEquals(0, p.on(() -> p.i("menuselect")).intValue());
        p.key(Phone.K2);
        assertEquals(4, p.on(() -> p.i("menuselect")).intValue());
        // From 4, two 8s land on entry 1 (4, 0, 1), the settings screen.
        p.keys(Phone.K8, Phone.K8, Phone.FIRE);
        assertEquals(Phone.SETUP, p.mode());
    }

    @Test
    public void pilotScreenSwitchesBoatsAndPicksOne() {
        p.toMenu();
        // 5 on entry 0 opens the pilot screen on the next frame.
        p.key(Phone.K5);
        p.frames(1);
        assertEquals(Phone.SELECT, p.mode());
        p.key(Phone.K6);
        assertEquals(1, p.on(() -> p.i("menuselect")).intValue());
        p.key(Phone.LEFT);
        assertEquals(0, p.on(() -> p.i("menuselect")).intValue());
        // 4 from choice 0 lands on choice 1, and LEFT_SOFT confirms it as playerSelect.
        p.keys(Phone.K4, Phone.LEFT_SOFT);
        assertEquals(1, p.on(() -> p.i("playerSelect")).intValue());
        assertTrue(p.until(5, () -> p.i("gameMode") == Phone.VIEW_MAP));
        // Image 16 is the first of the boat pictures Pack makes for ids 16 to 31; it must be
        // loaded once the map preview shows.
        assertNotNull(p.on(() -> ((Object[]) Phone.get(p.canvas, "img"))[16]));
    }

    @Test
    public void settingsSwitchVibrationThatCollisionsThenCall() {
        p.toMenu();
        p.keys(Phone.K8, Phone.K5);
        assertEquals(Phone.SETUP, p.mode());
        p.keys(Phone.LEFT, Phone.RIGHT);
        assertFalse(p.on(() -> (Boolean) Phone.get(p.midlet, "isVibraOn")));
        p.keys(Phone.LEFT, Phone.RIGHT_SOFT);
        assertTrue(p.on(() -> (Boolean) Phone.get(p.midlet, "isVibraOn")));
        assertEquals(Phone.TITLE, p.mode());

        // System.out is swapped for a buffer so the vibration line can be seen; finally restores
        // it even if a frame throws.
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try {
            // 2 moves the title selection from settings back to entry 0, which startRace then
            // opens.
            p.key(Phone.K2);
            p.startRace(0);
            // Turned to the left, the boat runs into the wall beside the lane.
            p.on(() -> {
                for (int f = 0; f < 200 && !seen.toString().contains("startVibra"); f++) {
                    // After the countdown (waitFlag 20, as startRace waits for) and while the
                    // player's heading is 0, the frame presses 4; the loop ends on the vibration
                    // line or after 200 frames.
                    if (p.i("waitFlag") >= 20 && p.ints("boat_status")[0] == 0) {
                        p.press(Phone.K4);
                    }
                    p.frame();
                }
                return null;
            });
        } finally {
            System.setOut(out);
        }
        assertTrue(seen.toString().contains("startVibra 100 200"));
    }

    @Test
    public void helpShowsAndReturns() {
        p.toMenu();
        // Two 8s from entry 0 select help.
        p.keys(Phone.K8, Phone.K8, Phone.FIRE);
        assertEquals(Phone.HELP, p.mode());
        p.key(Phone.RIGHT_SOFT);
        assertEquals(Phone.TITLE, p.mode());
    }

    @Test
    public void exitEndsTheFrameLoopAndTheMidlet() {
        p.toMenu();
        // 2 from entry 0 wraps to entry 4, exit; pressToEnd holds the frame thread at its wait
        // while the MIDlet ends.
        p.key(Phone.K2);
        p.pressToEnd(Phone.K5);
        // The frame thread must stop, endflg must read 1, and the emulator must no longer have
        // this MIDlet as current.
        assertFalse(p.frameThreadEnds());
        assertEquals(1, p.i("endflg"));
        assertNotSame(p.midlet, MIDletBridge.getCurrentMIDlet());
    }
}

/*
 * Races each track to the end, and checks the in-race menus and pausing. The track test makes a
 * new Phone per track and sets gameRound through toRace. It runs the race with the player held
 * back, then compares the finish time with the round's best time record. The menu test works the
 * soft keys mid-race. The last test hides the canvas behind a Form to pause the game, then calls
 * startApp as the emulator does on resume.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 4, 7 and 11 of JOBS.md: the race, the in-race menus, pause and resume by the phone. */
public class RaceTest {
    private Phone p = new Phone();

    @After
    public void close() {
        p.close();
    }

    /**
     * Reads a boolean canvas field on the event thread.
     */
    private boolean flag(String field) {
        return p.on(() -> (Boolean) Phone.get(p.canvas, field));
    }

    @Test
    public void everyTrackRacesThreeLapsToTheGameOverScreen() {
        for (int track = 0; track < 3; track++) {
            // Each later track gets a new MIDlet instead of navigating back from the game-over
            // screen.
            if (track > 0) {
                p.close();
                p = new Phone();
            }
            p.toMenu();
            p.toRace(track);
            // FIRE pressed before waitFlag reaches 5 must be ignored: the preview still shows.
            assertTrue(p.on(() -> {
                p.press(Phone.FIRE);
                return p.i("waitFlag") < 5 && p.i("gameMode") == Phone.VIEW_MAP;
            }));
            // Held back, the player finishes last, so every boat, the player's included, must be
            // past lap 3.
            assertTrue(p.race(4, true));
            int[] laps = p.on(() -> p.ints("boat_lap"));
            for (int lap : laps) {
                assertTrue(lap > 3);
            }
            assertTrue(p.on(() -> p.i("playerCpt")) >= 4);
            // gameFlag -1 marks the lost race.
            assertEquals(-1, p.on(() -> p.i("gameFlag")).intValue());
            // After one more painted frame, realTime must equal the positive total_time.
            p.frames(1);
            int time = p.on(() -> p.i("total_time"));
            assertTrue(time > 0);
            assertEquals(time, p.on(() -> p.i("realTime")).intValue());
            // best holds a flag, then total/10%100, total/1000%60 and minutes; rebuilt, it matches
            // within 9: 83457 gives {1, 45, 23, 1}, which is 83450.
            int[] best = p.on(() -> ((int[][]) Phone.get(p.canvas, "cycleTime"))[p.i("gameRound")]);
            assertEquals(1, best[0]);
            assertEquals(time, best[1] * 10 + best[2] * 1000 + best[3] * 60000, 9);
        }
    }

    @Test
    public void softKeysOpenThePauseAndOptionMenus() {
        p.toMenu();
        p.startRace(0);
        // While paused, computer boat 1 must not move in y over 10 frames.
        p.key(Phone.RIGHT_SOFT);
        assertTrue(flag("pauseFlag"));
        int[] before = p.on(() -> p.ints("boat_y").clone());
        p.frames(10);
        assertEquals(before[1], p.on(() -> p.ints("boat_y")[1]).intValue());
        p.key(Phone.FIRE);
        assertFalse(flag("pauseFlag"));

        // LEFT_SOFT, 8 and 5 work the option menu's second entry, which must leave vibration on
        // and close both the option menu and the pause.
        p.keys(Phone.LEFT_SOFT, Phone.K8, Phone.K5);
        assertTrue(p.on(() -> (Boolean) Phone.get(p.midlet, "isVibraOn")));
        assertFalse(flag("optionFlag") || flag("pauseFlag"));
        // In the option menu, 2 then 5 opens help, and RIGHT_SOFT leaves help and the pause
        // together.
        p.keys(Phone.LEFT_SOFT, Phone.K2, Phone.K5);
        assertTrue(flag("helpFlag"));
        p.key(Phone.RIGHT_SOFT);
        assertFalse(flag("helpFlag") || flag("pauseFlag"));

        // From the pause menu, 8 then LEFT_SOFT quits the race to the title.
        p.keys(Phone.RIGHT_SOFT, Phone.K8, Phone.LEFT_SOFT);
        assertEquals(Phone.TITLE, p.mode());
    }

    @Test
    public void hidingTheCanvasPausesTheRaceAndStartAppShowsIt() throws Exception {
        p.toMenu();
        p.startRace(0);
        p.frames(5);
        int before = p.on(() -> p.i("gameTime"));
        // Showing another Form, as a call does, must pause the game; the empty on() waits until
        // the event queue has made the change.
        p.on(() -> {
            p.display.setCurrent(new Form("来电"));
            return null;
        });
        p.on(() -> null);
        assertTrue(flag("pauseFlag"));
        // While hidden for 300 ms, gameTime must stand still: after startApp shows the canvas and
        // FIRE resumes, it has risen by less than 300.
        Thread.sleep(300);
        MIDletBridge.getMIDletContext(p.midlet).getMIDletAccess().startApp();
        assertSame(p.canvas, p.current());
        p.key(Phone.FIRE);
        p.frames(5);
        assertTrue(p.on(() -> p.i("gameTime")) - before < 300);
    }
}

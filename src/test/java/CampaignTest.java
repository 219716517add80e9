/*
 * Drives whole campaigns through Phone. Each race runs in Phone.race, and next() leaves its
 * game-over screen, so the test can check in turn the round counter, the next race's map preview
 * and the result form. The record test starts the emulator with file record storage and wins all
 * three races. It then starts a fresh Phone on the same store and checks that the saved record
 * bytes and best times read back unchanged.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.After;
import org.junit.Test;

/** Jobs 5 and 6 of JOBS.md: the three races in order, and the records kept in SkiRec. */
public class CampaignTest {
    /**
     * Set by each test rather than here, because the record test needs emulator arguments and
     * later replaces it with a second Phone.
     */
    private Phone p;

    @After
    public void close() {
        p.close();
    }

    private int round() {
        return p.on(() -> p.i("gameRound"));
    }

    /** From the game-over screen: 5 and the frame that goes on to the next map or to Result. */
    private void next() {
        // The test takes waitFlag reaching 10 as the point where the game-over screen takes 5; it
        // paints at most 20 frames waiting for that.
        p.until(20, () -> p.i("waitFlag") >= 10);
        p.key(Phone.K5);
        p.frames(1);
    }

    @Test
    public void winsLeadToTheNextRaceAndALossToResult() {
        p = new Phone();
        p.toMenu();
        p.toRace(-1);
        // toRace(-1) leaves gameRound as the game set it, and a new campaign begins at round 0.
        assertEquals(0, round());
        assertTrue(p.race(4, false));
        assertEquals(1, p.on(() -> p.i("gameFlag")).intValue());
        next();
        assertEquals(Phone.VIEW_MAP, p.mode());
        assertEquals(1, round());
        // holdBack keeps the player behind until every computer boat is past lap 3, so the second
        // race is lost.
        assertTrue(p.race(4, true));
        next();
        assertTrue(p.text().startsWith("结果发表|失败！|您过了1关\n总用时:"));
        // The first OK passes from the result to the records form and the second returns to the
        // canvas, which ok() paints once.
        p.ok();
        p.ok();
        assertSame(p.canvas, p.current());

        // A second campaign from the title menu starts again at round 0, and losing its first race
        // gives the text for no round passed.
        p.toRace(-1);
        assertEquals(0, round());
        assertTrue(p.race(4, true));
        next();
        assertTrue(p.text().startsWith("结果发表|惨败！|您连第一关也没过啊！\n总用时:"));
    }

    @Test
    public void resultSavesTheBestsThatTheNextStartReadsBack() {
        File store = new File(System.getProperty("user.home"), ".microemulator");
        // Deleting the store first means the run starts with no saved records.
        delete(store);
        p = new Phone("--rms", "file");
        p.toMenu();
        p.toRace(-1);
        for (int race = 0; race < 3; race++) {
            assertTrue(p.race(4, false));
            assertEquals(1, p.on(() -> p.i("gameFlag")).intValue());
            next();
        }
        assertTrue(p.text().startsWith("结果发表|恭喜！|胜利夺冠!!\n"));
        int total = p.on(() -> p.i("total_time"));
        p.ok();
        String records = p.text();
        for (String name : new String[] {"回合一", "回合二", "回合三", "总回合"}) {
            assertTrue(records, records.contains(name));
        }
        byte[] saved = p.on(() -> p.midlet.rec_data.clone());
        // Bytes 81 and 82 hold the total time split as total/10%100 and total/1000%60: for 83450
        // these are 45 and 23.
        assertEquals(total / 10 % 100, saved[81]);
        assertEquals(total / 1000 % 60, saved[82]);
        int[][] bests = p.on(() -> (int[][]) Phone.get(p.canvas, "oldCycleTime"));
        p.ok();
        // 2 from menu entry 0 wraps to exit, ending this MIDlet so the next Phone reads the store
        // afresh.
        p.key(Phone.K2);
        p.pressToEnd(Phone.K5);
        assertFalse(p.frameThreadEnds());

        p = new Phone("--rms", "file");
        assertArrayEquals(saved, p.midlet.rec_data);
        assertArrayEquals(bests, p.on(() -> (int[][]) Phone.get(p.canvas, "oldCycleTime")));
        p.toMenu();
        p.keys(Phone.K2, Phone.K2, Phone.K5);
        assertEquals(records, p.text());
        p.ok();
        assertSame(p.canvas, p.current());
    }

    /**
     * Deletes depth first; listFiles gives null for a plain file or a missing path, so only
     * f.delete() runs then.
     */
    private static void delete(File f) {
        File[] in = f.listFiles();
        for (int i = 0; in != null && i < in.length; i++) {
            delete(in[i]);
        }
        f.delete();
    }
}

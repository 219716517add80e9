/*
 * Tests goPlayer's rules one at a time after @Before has run race 1's countdown. Each case runs
 * inside check: it rebuilds the scene with clear and put, places an item with item when it needs
 * one, and calls goPlayer once through step. The case then reads the boat arrays. Boat 0 is the
 * player's and boats 1 to 3 the computer's. Positions are in pixels and tiles are 16 pixels
 * square, so tile coordinates are position >> 4.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the race rests on, one frame of goPlayer at a time on race 1's track: boats are put
 * where a case needs them, and each case runs on the event thread between two of the game's frames.
 */
public class RulesTest {
    private Phone p = new Phone();

    @Before
    public void race() {
        p.toMenu();
        p.startRace(0);
    }

    @After
    public void close() {
        p.close();
    }

    private void check(Runnable r) {
        p.on(() -> {
            r.run();
            return null;
        });
    }

    /** Boats apart in open water on their lanes' headings, stopped; no items. */
    private void clear() {
        // One boat per side of race 1's loop: boat 0 on tile (3,12), boat 1 on (21,12), boat 2 on
        // (12,3) and boat 3 on (12,22).
        put(0, 56, 200, 0, 0);
        put(1, 344, 200, 4, 0);
        put(2, 200, 56, 6, 0);
        put(3, 200, 352, 2, 0);
        Arrays.fill((boolean[]) Phone.get(p.canvas, "itemFlag"), false);
        p.set("item_num", 0);
        // Cleared so a case sees only the collisions of its own step.
        p.set("playerColFlag", false);
    }

    /**
     * Resets status2, turn and lap too, so a boat left snapped, turning or on a later lap by an
     * earlier case starts over at lap 1.
     */
    private void put(int i, int x, int y, int heading, int speed) {
        p.ints("boat_x")[i] = x;
        p.ints("boat_y")[i] = y;
        p.ints("boat_status")[i] = heading;
        p.ints("boat_speed")[i] = speed;
        p.ints("boat_status2")[i] = 0;
        p.ints("boat_turn")[i] = 0;
        p.ints("boat_lap")[i] = 1;
    }

    /**
     * Uses item slot 0 and sets item_num to 1, so this item is the only one on the track; tx and
     * ty are tile coordinates.
     */
    private void item(int tx, int ty, int type) {
        p.ints("item_x")[0] = tx;
        p.ints("item_y")[0] = ty;
        p.ints("item_type")[0] = type;
        ((boolean[]) Phone.get(p.canvas, "itemFlag"))[0] = true;
        p.set("item_num", 1);
    }

    private int at(String field, int i) {
        return p.ints(field)[i];
    }

    /**
     * One call of goPlayer with no painting; the cases show it moving every boat.
     */
    private void step() {
        p.call("goPlayer");
    }

    @Test
    public void lapLinesCountCrossingsBothWaysAndTheFourthFinishes() {
        // Boat 0 at y 154, heading 0 and speed 100, crosses race 1's lap line to lap 2; turned to
        // heading 4, it crosses back and drops to lap 1.
        check(() -> {
            clear();
            put(0, 56, 154, 0, 100);
            step();
            assertEquals(2, at("boat_lap", 0));
            p.ints("boat_status")[0] = 4;
            step();
            assertEquals(1, at("boat_lap", 0));
            // Crossing from lap 3 to 4 finishes: playerCpt takes gameCpt's value 2 before gameCpt
            // rises to 3, and waitFlag is set to 40.
            put(0, 56, 154, 0, 100);
            p.ints("boat_lap")[0] = 3;
            p.set("gameCpt", 2);
            step();
            assertEquals(2, p.i("playerCpt"));
            assertEquals(3, p.i("gameCpt"));
            assertEquals(40, p.i("waitFlag"));
            // A boat's later laps don't count it again.
            put(1, 56, 154, 0, 100);
            p.ints("boat_lap")[1] = 4;
            step();
            assertEquals(3, p.i("gameCpt"));
            // Race 3's line is upright: x = 120, crossed rightward.
            p.set("gameRound", 2);
            // From x 118 at speed 100, boat 0 passes 120 and counts lap 2.
            put(0, 118, 56, 6, 100);
            step();
            assertEquals(2, at("boat_lap", 0));
        });
    }

    @Test
    public void wallsBounceBoatsBackAndSlowThem() {
        check(() -> {
            clear();
            // Boat 0 at x 22 on heading 2 hits the wall and is put back to 24; its speed drops
            // from 100 to 75, a quarter off, and playerColFlag is set.
            put(0, 22, 200, 2, 100);
            step();
            assertEquals(24, at("boat_x", 0));
            assertEquals(75, at("boat_speed", 0));
            assertTrue((Boolean) Phone.get(p.canvas, "playerColFlag"));
            // A computer boat mid-turn (boat_turn 2) at x 378 is put back to 376 and slowed the
            // same way.
            put(1, 378, 200, 6, 100);
            p.ints("boat_turn")[1] = 2;
            step();
            assertEquals(376, at("boat_x", 1));
            assertEquals(75, at("boat_speed", 1));
        });
    }

    @Test
    public void boatsThatMeetArePushedApart() {
        check(() -> {
            clear();
            // Boat 0 at speed 100 meets boat 1, 10 pixels ahead on the same heading: they end 22
            // apart (203 and 181), with boat 1 at 100 and boat 0 at 25.
            put(0, 56, 200, 0, 100);
            put(1, 56, 190, 0, 0);
            step();
            assertEquals(203, at("boat_y", 0));
            assertEquals(181, at("boat_y", 1));
            assertEquals(25, at("boat_speed", 0));
            assertEquals(100, at("boat_speed", 1));
            assertTrue((Boolean) Phone.get(p.canvas, "playerColFlag"));
            // On different headings both take a share of all the speeds.
            clear();
            // Boat 0 moves from 40 to 35 and boat 1 from 52 to 62, both left at 25.
            put(0, 40, 200, 6, 100);
            put(1, 52, 200, 0, 0);
            step();
            assertEquals(35, at("boat_x", 0));
            assertEquals(62, at("boat_x", 1));
            assertEquals(25, at("boat_speed", 0));
            assertEquals(25, at("boat_speed", 1));
            // A pair that overlaps before it moves, here stopped on a whirlpool's snap, stays.
            clear();
            put(1, 344, 200, 4, 0);
            put(2, 344, 206, 4, 0);
            // 28 is the status2 that the type 0 item sets below, and 18 the type 3 item's.
            p.ints("boat_status2")[1] = 28;
            p.ints("boat_status2")[2] = 18;
            step();
            assertEquals(200, at("boat_y", 1));
            assertEquals(206, at("boat_y", 2));
        });
    }

    @Test
    public void itemsActOnTheBoatThatReachesThem() {
        check(() -> {
            clear();
            // Boat 0 at (60,205) is on tile (3,12) with a type 0 item: it is snapped to the tile's
            // centre (3*16+8, 12*16+8), given status2 28, and the item is used up.
            put(0, 60, 205, 0, 0);
            item(3, 12, 0);
            step();
            assertEquals(56, at("boat_x", 0));
            assertEquals(200, at("boat_y", 0));
            assertEquals(28, at("boat_status2", 0));
            assertEquals(1, p.i("eventnameshow"));
            assertEquals(0, p.i("item_num"));

            clear();
            // When boat 1 reaches a type 1 item, boat 1 stays free and the other three get status2
            // of at least 10.
            item(21, 12, 1);
            step();
            assertEquals(0, at("boat_status2", 1));
            for (int i : new int[] {0, 2, 3}) {
                assertTrue(at("boat_status2", i) >= 10);
            }
            assertEquals(3, p.i("eventnameshow"));

            clear();
            // Type 2 adds one to the player's speedUpFlag count; a computer boat reaching it gets
            // status2 9 instead, as a fixed area gives.
            int cans = p.i("speedUpFlag");
            item(3, 12, 2);
            step();
            assertEquals(cans + 1, p.i("speedUpFlag"));
            item(21, 12, 2);
            step();
            assertEquals(9, at("boat_status2", 1));

            clear();
            // Type 3 sets the player's status2 to 18.
            item(3, 12, 3);
            step();
            assertEquals(18, at("boat_status2", 0));
            assertEquals(2, p.i("eventnameshow"));
        });
    }

    @Test
    public void fixedAreasBoostTheRightWayAndStopTheWrongWay() {
        check(() -> {
            clear();
            // Boat 0 at (344,120), tile (21,7), is in a fixed area: heading 4 gives status2 9, and
            // heading 0 stops it dead.
            put(0, 344, 120, 4, 100);
            step();
            assertEquals(9, at("boat_status2", 0));
            clear();
            put(0, 344, 120, 0, 100);
            step();
            assertEquals(0, at("boat_speed", 0));
            // Each boat is judged by its own heading: the player's doesn't stop a computer boat.
            clear();
            put(0, 56, 200, 4, 0);
            put(1, 344, 120, 4, 100);
            step();
            assertEquals(9, at("boat_status2", 1));
        });
    }

    @Test
    public void wrongWayIsThreeToFiveStepsOffTheTrackHeading() {
        check(() -> {
            clear();
            // Boat 0's tile has heading 0, so the offset equals the heading: only 3, 4 and 5 count
            // as wrong way.
            for (int heading = 0; heading < 8; heading++) {
                p.ints("boat_status")[0] = heading;
                assertEquals(heading >= 3 && heading <= 5, p.call("checkWrongway", 0));
            }
        });
    }

    @Test
    public void gameOverShowsTheTimeRunAndKeepsOnlyFasterBests() {
        // RIGHT_SOFT, 8 and FIRE quit to the title; with both times set to 5000, 5 must open the
        // pilot screen.
        p.keys(Phone.RIGHT_SOFT, Phone.K8, Phone.FIRE);
        p.frames(1);
        check(() -> {
            p.set("total_time_old", 5000);
            p.set("total_time", 5000);
        });
        p.key(Phone.K5);
        assertEquals(Phone.SELECT, p.mode());
        // Forces the game-over step by hand: GAMEOVER with initFlag set makes the next frame
        // handle a lost race 1 of 8000.
        check(() -> {
            p.set("gameMode", (short) Phone.GAMEOVER);
            p.set("initFlag", true);
            p.set("gameFlag", -1);
            p.set("gameRound", 0);
            p.set("total_time", 8000);
            // The old best here is 9 seconds; 8000 gives 0, 8 and 0 minutes, faster, so
            // cycleTime[0] becomes {1, 0, 8, 0} with its flag set.
            int[][] old = (int[][]) Phone.get(p.canvas, "oldCycleTime");
            old[0] = new int[] {0, 9, 0};
            p.frame();
            assertEquals(8000, p.i("realTime"));
            int[] best = ((int[][]) Phone.get(p.canvas, "cycleTime"))[0];
            assertArrayEquals(new int[] {1, 0, 8, 0}, best);
            // Against a 7-second best, 8000 is slower, so the flag stays 0.
            old[0] = new int[] {0, 7, 0};
            best[0] = 0;
            p.frame();
            assertEquals(0, best[0]);
        });
    }
}

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * SkiScream as MicroEmulator creates and starts it, with no window. Keys, frames and reads of the
 * game's state all run on the emulator's event thread, where the MIDlet's own frame thread has
 * its frames painted too, so the two never run at once.
 */
class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final int K2 = 50, K4 = 52, K5 = 53, K6 = 54, K8 = 56;
    static final int TITLE = 1, SELECT = 2, PLAY = 3, VIEW_MAP = 4, GAMEOVER = 5, HELP = 7,
            SPLASH = 11, SETUP = 12;

    final SkiScream midlet;
    final Object canvas;
    final Display display;
    private final Graphics screen;
    private final Method paint;

    /** Starts the MIDlet; extra emulator arguments such as "--rms", "file" come first. */
    Phone(String... args) {
        String[] all = new String[args.length + 3];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = "--appclassloader";
        all[args.length + 1] = "system";
        all[args.length + 2] = "SkiScream";
        Headless.main(all);
        midlet = (SkiScream) MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
        canvas = get(midlet, "canvas");
        screen = Image.createImage(176, 220).getGraphics();
        try {
            paint = canvas.getClass().getDeclaredMethod("paint", Graphics.class);
            paint.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e);
        }
        // The first frame is the frame thread's, so that the game keeps the screen's Graphics.
        for (int t = 0; t < 100 && on(() -> (Boolean) get(canvas, "isFirstRun")); t++) {
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs c on the event thread and returns its result. */
    <T> T on(Callable<T> c) {
        FutureTask<T> task = new FutureTask<>(c);
        display.callSerially(task);
        try {
            return task.get(120, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Presses a key as the phone's keypad does, and waits until the game has taken it. */
    void key(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        on(() -> null);
    }

    void keys(int... codes) {
        for (int c : codes) {
            key(c);
        }
    }

    /** The canvas's keyPressed, called on the calling thread: call from inside on(). */
    void press(int code) {
        call("keyPressed", code);
    }

    /** Paints one frame of the game canvas; call on the event thread. */
    void frame() {
        try {
            paint.invoke(canvas, screen);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    void frames(int n) {
        on(() -> {
            for (int i = 0; i < n; i++) {
                frame();
            }
            return null;
        });
    }

    /** Paints frames until done holds, at most max of them; tells whether it came to hold. */
    boolean until(int max, BooleanSupplier done) {
        return on(() -> {
            for (int i = 0; i < max; i++) {
                if (done.getAsBoolean()) {
                    return true;
                }
                frame();
            }
            return done.getAsBoolean();
        });
    }

    Displayable current() {
        return on(() -> display.getCurrent());
    }

    /** Answers the shown form's command (its OK), as the phone's soft key does. */
    void ok() {
        Displayable d = current();
        on(() -> {
            Command ok = (Command) ((java.util.Vector<?>) call(d, "getCommands")).get(0);
            MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(ok, d);
            return null;
        });
        on(() -> {
            if (display.getCurrent() == canvas) {
                frame();
            }
            return null;
        });
    }

    /** The shown form's title, ticker and text. */
    String text() {
        return on(() -> {
            Form f = (Form) display.getCurrent();
            StringBuilder s = new StringBuilder(f.getTitle() + "|");
            s.append(f.getTicker() == null ? "" : f.getTicker().getString()).append('|');
            for (int k = 0; k < f.size(); k++) {
                s.append(((StringItem) f.get(k)).getText());
            }
            return s.toString();
        });
    }

    int mode() {
        return on(() -> i("gameMode"));
    }

    /** The canvas's field, read on the calling thread: call from inside on(). */
    int i(String field) {
        return ((Number) get(canvas, field)).intValue();
    }

    int[] ints(String field) {
        return (int[]) get(canvas, field);
    }

    void set(String field, Object value) {
        try {
            field(canvas.getClass(), field).set(canvas, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    Object call(String method, Object... args) {
        return call(canvas, method, args);
    }

    static Object call(Object o, String method, Object... args) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(o, args);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + method);
    }

    static Object get(Object o, String field) {
        try {
            return field(o.getClass(), field).get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Stops the frame thread, as 退出 does, so that a later start has the screen alone. */
    void close() {
        display.callSerially(() -> set("endflg", 1));
        frameThreadEnds();
    }

    /**
     * Presses a key that ends the MIDlet. No answer comes back: the display stops taking events
     * once the MIDlet is destroyed, and a frame thread then waiting on a repaint would wait for
     * ever. So the frame thread is first held at its frame wait, by holding the canvas, until the
     * MIDlet is gone.
     */
    void pressToEnd(int code) {
        synchronized (canvas) {
            while (!frameThreadWaits()) {
                sleep();
            }
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
            for (int t = 0; t < 50 && MIDletBridge.getCurrentMIDlet() == midlet; t++) {
                sleep();
            }
        }
    }

    /** Blocked on entering its synchronized frame wait, or in the wait itself. */
    private static boolean frameThreadWaits() {
        Map.Entry<Thread, StackTraceElement[]> t = frameThread();
        if (t == null) {
            return false;
        }
        StackTraceElement[] s = t.getValue();
        int k = 0;
        while (!isRun(s[k])) {
            k++;
        }
        return k == 0 ? t.getKey().getState() == Thread.State.BLOCKED
                : s[k - 1].getClassName().equals("java.lang.Object");
    }

    /** Waits up to a second for the frame thread to end; tells whether it still runs. */
    boolean frameThreadEnds() {
        for (int t = 0; t < 50 && frameThread() != null; t++) {
            sleep();
        }
        return frameThread() != null;
    }

    /** The thread running GameCanvas.run, with its stack; null when there is none. */
    private static Map.Entry<Thread, StackTraceElement[]> frameThread() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                if (isRun(e)) {
                    return t;
                }
            }
        }
        return null;
    }

    private static boolean isRun(StackTraceElement e) {
        return e.getClassName().equals("SkiScream$GameCanvas") && e.getMethodName().equals("run");
    }

    /** From the start: skips the splash, waits out the loading bar, opens the title menu. */
    void toMenu() {
        until(200, () -> i("gameMode") == SPLASH);
        key(K5);
        if (!until(200, () -> i("gameMode") == TITLE && !(Boolean) get(canvas, "initFlag"))) {
            throw new AssertionError("no title screen");
        }
        key(LEFT_SOFT);
    }

    /** From the title menu: 开始 and the first boat, to race r + 1's map preview (r < 0: as the game has it). */
    void toRace(int r) {
        key(K5);
        frames(1);
        if (r >= 0) {
            on(() -> {
                set("gameRound", r);
                return null;
            });
        }
        key(K5);
        until(10, () -> i("gameMode") == VIEW_MAP);
    }

    /** From the title menu into race r + 1: the map preview skipped with FIRE, the countdown run. */
    void startRace(int r) {
        toRace(r);
        until(10, () -> i("waitFlag") >= 5);
        key(FIRE);
        until(30, () -> i("waitFlag") >= 20);
    }

    /**
     * Skips the map preview with FIRE, fixes the random numbers that the race start drew from the
     * clock, and drives the race with the keys: 4 and 6 turn toward the heading of the boat's
     * tile, 5 spends gas cans. With holdBack the player's boat waits until the others are past
     * lap 3. Once the player is past lap 3 it stops steering, and 5 after the end delay opens
     * the game-over screen.
     */
    boolean race(int seed, boolean holdBack) {
        return on(() -> {
            for (int f = 0; f < 100 && i("gameMode") == VIEW_MAP; f++) {
                if (i("waitFlag") >= 5) {
                    press(FIRE);
                }
                frame();
            }
            // The start dealt the items from the clock: they are dealt again from the seed.
            Arrays.fill((boolean[]) get(canvas, "itemFlag"), false);
            set("item_num", 0);
            set("rndnum", (long) seed);
            set("rndtype", seed % 7);
            for (int f = 0; f < 20000 && i("gameMode") == PLAY; f++) {
                int[] x = ints("boat_x"), y = ints("boat_y"), st = ints("boat_status"), lap = ints("boat_lap");
                int turn = (((short[][]) get(canvas, "BGComAI"))[y[0] >> 4][x[0] >> 4] - st[0] + 8) & 7;
                if (i("waitFlag") >= 50) {
                    press(K5);
                } else if (lap[0] > 3 || holdBack && Math.min(lap[1], Math.min(lap[2], lap[3])) <= 3) {
                    // no key
                } else if (turn != 0 && ints("boat_turn")[0] == 0) {
                    press(turn <= 4 ? K4 : K6);
                } else if (ints("boat_status2")[0] == 0 && f % 40 == 0) {
                    press(K5);
                }
                frame();
            }
            return i("gameMode") == GAMEOVER;
        });
    }
}

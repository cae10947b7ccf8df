import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless host, with the system class
 * loader, so a test shares the game's statics; and presses keys as the phone does.
 */
public class Harness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public interface Condition {
        boolean holds();
    }

    public static synchronized void start() {
        if (Worms.instance != null) return;
        new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--usesystemclassloader", "Worms"});
            }
        }).start();
        waitFor(20000, new Condition() {
            public boolean holds() {
                return current() instanceof SetupCanvas;
            }
        });
    }

    public static Displayable current() {
        return Worms.display == null ? null : Worms.display.getCurrent();
    }

    /** Presses and releases a key, then gives the game's loop time to take it. */
    public static void key(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        sleep(400);
    }

    public static void waitFor(long ms, Condition condition) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            sleep(20);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless host, with the system class
 * loader and a record store kept in memory, so a test shares the game's statics and leaves no
 * store behind; and presses keys as the phone does.
 */
public class Harness {
    /**
     * Joystick codes as in Worms.keys; the soft keys -6 and -7 are select and the menu.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public interface Condition {
        boolean holds();
    }

    public static synchronized void start() {
        // Worms.instance is set once the MIDlet is built, so later calls share the running one.
        if (Worms.instance != null) return;
        new Thread(new Runnable() {
            public void run() {
                // Headless runs on its own thread so this one can wait for the menus.
                Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Worms"});
            }
        }).start();
        // The setup canvas is shown only after the splash screen has loaded every asset.
        waitFor(20000, new Condition() {
            public boolean holds() {
                return current() instanceof SetupCanvas;
            }
        });
    }

    /**
     * A two-player round made by the game's own code but not running, so a test steps it; its
     * ground is made flat, with the surface at screen row 119, and there is no wind.
     */
    public static GameCanvas2 flatRound() {
        start();
        GameCanvas2 game = new GameCanvas2();
        game.startRound(true);
        // no worm's turn yet: a test begins the one it needs
        for (int t = 0; t < 2; t++) game.teams[t].deactivateCurrent();
        GameState state = game.teams[0].activeItems[0].terrain;
        // Every column gets the same mask, so the ground is flat across the map.
        for (int x = 0; x < state.collisionMask.length; x++) state.collisionMask[x] = new int[] {-1, 0, 0, 0};
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < 2; i++) {
                HudSprites worm = game.teams[t].activeItems[i];
                // Placing each worm again drops it onto the new ground at its own x.
                worm.place(game, state, worm.positionX);
            }
        }
        GameCanvas2.windSpeed = 0;
        return game;
    }

    private static Graphics screen;

    /** What the round's loop does for each worm and the shot in one frame. */
    public static void frame(GameCanvas2 game) {
        // An off-screen 240 by 320 image, made once, takes the drawing.
        if (screen == null) screen = Image.createImage(240, 320).getGraphics();
        for (int t = 0; t < 2; t++) game.teams[t].updateAll();
        Hud.update();
        Hud.render(screen);
        GameCanvas2.frameCounter++;
    }

    /** Moves the game's clock on. */
    public static void later(long ms) {
        // Lowering pausedTotal moves Worms.now() forward without sleeping.
        Worms.pausedTotal -= ms;
    }

    public static Displayable current() {
        return Worms.display == null ? null : Worms.display.getCurrent();
    }

    public static void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    }

    public static void release(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    }

    /** Presses and releases a key, then gives the game's loop time to take it. */
    public static void key(int keyCode) {
        press(keyCode);
        release(keyCode);
        sleep(400);
    }

    public static void hold(int keyCode, long ms) {
        press(keyCode);
        sleep(ms);
        release(keyCode);
        sleep(100);
    }

    /** From any menu, starts a new game: mode 0 two players, 1 against the CPU. */
    public static GameCanvas2 newRound(int mode) {
        start();
        SetupCanvas setup = (SetupCanvas) current();
        // State 0 is the language screen; Fire picks the highlighted language.
        if (setup.state == 0) key(FIRE);
        key(RIGHT_SOFT);
        key(FIRE);
        // Down moves the choice from two players to the CPU game.
        if (mode == 1) key(DOWN);
        key(FIRE);
        waitFor(5000, new Condition() {
            public boolean holds() {
                return current() instanceof GameCanvas2;
            }
        });
        return (GameCanvas2) current();
    }

    /**
     * The worm whose turn it is, once no shot is in the air or settling; seen twice, as a shot's
     * start and end each set two of these flags in turn.
     */
    public static HudSprites playingWorm(final GameCanvas2 game) {
        Condition playing = new Condition() {
            public boolean holds() {
                return !game.turnEnding && !Hud.isFlying() && !Hud.isCharging() && active(game) != null;
            }
        };
        do {
            waitFor(20000, playing);
            sleep(100);
        } while (!playing.holds());
        return active(game);
    }

    static HudSprites active(GameCanvas2 game) {
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < 2; i++) {
                if (game.teams[t].activeItems[i].active) return game.teams[t].activeItems[i];
            }
        }
        return null;
    }

    public static void waitFor(long ms, Condition condition) {
        // This uses real time, not Worms.now(), so later() cannot shorten the wait.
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

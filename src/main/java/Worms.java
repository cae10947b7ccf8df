import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. Its own thread loads the assets behind the splash screen, then runs the menus and
 * the rounds in turn until the menu's quit calls destroyApp.
 */
public class Worms extends MIDlet implements Runnable {
    public static Worms instance;
    public static Display display;
    public static long pauseStart;
    /**
     * now() subtracts this, so lowering it moves the game's clock forward.
     */
    public static long pausedTotal;

    public static final int KEY_UP = 0;
    public static final int KEY_DOWN = 1;
    public static final int KEY_LEFT = 2;
    public static final int KEY_RIGHT = 3;
    public static final int KEY_FIRE = 4;
    public static final int KEY_SELECT = 5;
    public static final int KEY_MENU = 6;

    // Key codes per KEY_ constant: the joystick code, then the number key that does the same.
    private static final int[][] keys = {
        {-1, '2'}, {-2, '8'}, {-3, '4'}, {-4, '6'}, {-5, '5'}, {-6}, {-7}
    };

    private boolean started;
    private boolean running;

    public Worms() {
        instance = this;
    }

    /**
     * The time less the time spent in the pause menu, so timers stand still while it is open.
     */
    public static long now() {
        return System.currentTimeMillis() - pausedTotal;
    }

    public static boolean isKey(int keyCode, int key) {
        // key must be one of the KEY_ constants, 0 to 6, because it indexes keys.
        for (int i = 0; i < keys[key].length; i++) {
            if (keys[key][i] == keyCode) return true;
        }
        return false;
    }

    public static int getSeed() {
        return GameState.roundSeed;
    }

    public static void vibrate(int ms) {
        if (SetupCanvas.isVibrationOn()) display.vibrate(ms);
    }

    protected void startApp() {
        SplashScreen.paused = false;
        // startApp runs again on each resume; only the first call starts the game thread.
        if (started) return;
        started = true;
        display = Display.getDisplay(this);
        // Loading and the game loop run on this thread, so startApp can return.
        new Thread(this).start();
    }

    protected void pauseApp() {
        SplashScreen.paused = true;
    }

    public void destroyApp(boolean unconditional) {
        running = false;
        notifyDestroyed();
    }

    public void run() {
        running = true;
        VariableStore.load();
        new SplashScreen().run();
        SetupCanvas setup = new SetupCanvas();
        GameCanvas2 game = new GameCanvas2();
        while (true) {
            setup.runLoop();
            // destroyApp clears running, so quitting from the menu ends this loop before a new
            // round starts.
            if (!running) return;
            game.startRound(SetupCanvas.twoPlayers);
            game.runLoop();
            // the result screen names the winning team
            setup.state = 6;
            setup.winner = GameCanvas2.winner;
        }
    }
}

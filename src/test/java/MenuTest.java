/*
 * One running MIDlet and its SetupCanvas are shared by every test. Tests drive the menus with
 * emulated keys, each of which waits 400 ms for the menu loop. Each test first sets the state and
 * selection it relies on, or reaches them with showMainMenu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menus as the phone shows them: the MIDlet runs in MicroEmulator and keys are pressed.
 */
public class MenuTest {
    static SetupCanvas setup;

    @BeforeClass
    public static void startMidlet() {
        Harness.start();
        setup = (SetupCanvas) Harness.current();
    }

    @Test
    public void startLoadsEveryAssetThenShowsTheLanguageScreen() {
        assertTrue(SplashScreen.finished);
        assertNotNull(HudSprites.box);
        assertNotNull(GameCanvas2.windLeftSprite);
        // State 0 is the language screen that the other tests first step past.
        assertEquals(0, setup.state);
    }

    @Test
    public void withNoMusicPlayerTheLoadingStillEndsAndTheMenusGoOn() throws Exception {
        Player music = GameCanvas2.music;
        boolean sound = SetupCanvas.options[0];
        try {
            // With no player and sound on, loading from step 25 must still set finished, and menu
            // input handled afterwards must not throw. Reflection is used because loadStep is
            // private.
            GameCanvas2.music = null;
            SetupCanvas.options[0] = true;
            SplashScreen.finished = false;
            SplashScreen splash = new SplashScreen();
            java.lang.reflect.Field step = SplashScreen.class.getDeclaredField("loadStep");
            step.setAccessible(true);
            step.setInt(splash, 25);
            splash.loadNextAsset();
            assertTrue(SplashScreen.finished);
            setup.handleInput();
        } finally {
            GameCanvas2.music = music;
            SetupCanvas.options[0] = sound;
        }
    }

    @Test
    public void eachLanguageLoadsItsMenuTextsAndPlayerStrip() {
        String[] newGame = {"New game", "Nouvelle partie", "Nueva partida", "Neues Spiel", "Nuova partita"};
        for (int language = 0; language < newGame.length; language++) {
            setup.state = 0;
            setup.selectedIndex = 0;
            // The strip is cleared so the assertion below shows the chosen language loaded its
            // own. DOWN moves the pick, so two presses give "Nueva partida".
            GameCanvas2.cursorSprite = null;
            for (int i = 0; i < language; i++) Harness.key(Harness.DOWN);
            Harness.key(Harness.FIRE);
            assertEquals(1, setup.state);
            assertEquals(newGame[language], setup.menuText[1][0]);
            assertEquals(3, GameCanvas2.cursorSprite.frameCount);
        }
    }

    @Test
    public void helpAndAboutScrollAndTheRightSoftKeyGoesBack() {
        showMainMenu();
        Harness.key(Harness.DOWN);
        Harness.key(Harness.DOWN);
        Harness.key(Harness.FIRE);
        assertEquals(4, setup.state);
        // The help screen, state 4, must paint white text. Two DOWNs take scrollOffset to 2 and
        // one UP brings it back to 1.
        assertTrue(paintsText());
        Harness.key(Harness.DOWN);
        Harness.key(Harness.DOWN);
        assertEquals(2, setup.scrollOffset);
        assertTrue(setup.scrollMax > 7);
        Harness.key(Harness.UP);
        assertEquals(1, setup.scrollOffset);
        Harness.key(Harness.RIGHT_SOFT);
        assertEquals(1, setup.state);
        Harness.key(Harness.DOWN);
        Harness.key(Harness.DOWN);
        Harness.key(Harness.DOWN);
        Harness.key(Harness.FIRE);
        assertEquals(5, setup.state);
        assertTrue(setup.menuText[5][0].length() > 100);
        Harness.key(Harness.RIGHT_SOFT);
        assertEquals(1, setup.state);
    }

    @Test
    public void optionsToggleSoundAndVibrationAndTheMenuMusicFollowsSound() {
        showMainMenu();
        Harness.key(Harness.DOWN);
        Harness.key(Harness.FIRE);
        assertEquals(3, setup.state);
        boolean sound = SetupCanvas.isSoundOn(), vibration = SetupCanvas.isVibrationOn();
        Harness.key(Harness.FIRE);
        assertEquals(!sound, SetupCanvas.isSoundOn());
        assertEquals(vibration, SetupCanvas.isVibrationOn());
        Harness.key(Harness.DOWN);
        Harness.key(Harness.FIRE);
        assertEquals(!vibration, SetupCanvas.isVibrationOn());
        Harness.sleep(400);
        // Once the toggles settle, the menu music is started only while sound is on, and otherwise
        // it stays prefetched.
        assertEquals(SetupCanvas.isSoundOn() ? Player.STARTED : Player.PREFETCHED, GameCanvas2.music.getState());
        Harness.key(Harness.UP);
        Harness.key(Harness.FIRE);
        assertEquals(sound, SetupCanvas.isSoundOn());
        Harness.sleep(400);
        assertEquals(sound ? Player.STARTED : Player.PREFETCHED, GameCanvas2.music.getState());
    }

    /** Whether a paint puts white text in the top lines of the text pane, on the Graphics given. */
    static boolean paintsText() {
        Image screen = Image.createImage(240, 320);
        setup.paint(screen.getGraphics());
        int[] lines = new int[100 * 48];
        // Reads a 100 by 48 block at x 12, y 93 with a row stride of 100, and masks off alpha to
        // find any pure white pixel.
        screen.getRGB(lines, 0, 100, 12, 93, 100, 48);
        for (int i = 0; i < lines.length; i++) {
            if ((lines[i] & 0xffffff) == 0xffffff) return true;
        }
        return false;
    }

    static void showMainMenu() {
        // FIRE leaves the language screen when it is showing. RIGHT_SOFT must then land on the
        // main menu with its first entry picked.
        if (setup.state == 0) Harness.key(Harness.FIRE);
        Harness.key(Harness.RIGHT_SOFT);
        assertEquals(1, setup.state);
        assertEquals(0, setup.selectedIndex);
    }
}

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Quit from the main menu stores the options, which the next start reads back, and ends the MIDlet.
 */
public class QuitTest {

    @Test
    public void quitStoresTheOptionsAndEndsTheMidlet() {
        Harness.start();
        Harness.key(Harness.FIRE);
        Harness.key(Harness.DOWN);
        Harness.key(Harness.FIRE);
        // This toggle is expected to leave sound on, with vibration off.
        Harness.key(Harness.FIRE);
        assertTrue(SetupCanvas.isSoundOn());
        assertFalse(SetupCanvas.isVibrationOn());
        Harness.key(Harness.RIGHT_SOFT);
        // Four Downs from the top of the main menu reach quit.
        for (int i = 0; i < 4; i++) Harness.key(Harness.DOWN);
        assertNotNull(MIDletBridge.getMIDletContext(Worms.instance));
        Harness.key(Harness.FIRE);
        Harness.waitFor(2000, new Harness.Condition() {
            public boolean holds() {
                return MIDletBridge.getMIDletContext(Worms.instance) == null;
            }
        });
        // The next start loads the record store before the options are read.
        VariableStore.putValue("worms.setup.sound", 0);
        // load() rereads the store, so the stored value replaces the 0 just put.
        assertTrue(VariableStore.load());
        new SetupCanvas();
        assertTrue(SetupCanvas.isSoundOn());
        assertFalse(SetupCanvas.isVibrationOn());
    }
}

/*
 * Checks that VariableStore reads int values back under keys that ignore case. It also checks that
 * a failed check byte or an absent key reads as 0, and that save writes a key not yet stored as a
 * new pair of records.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The stored values: four bytes and a check byte built from their low nibbles; and their pairs of
 * records in the phone's record store.
 */
public class VariableStoreTest {

    @Test
    public void aValueReadsBackAsItWasPutWhateverTheCaseOfTheKey() {
        VariableStore.putValue("Test.Negative", -123456789);
        assertEquals(-123456789, VariableStore.getValue("test.negative"));
    }

    @Test
    public void aValueWhoseCheckFailsAndAMissingKeyBothReadAsZero() {
        VariableStore.putValue("test.spoilt", 77);
        // Flipping one bit of a stored byte makes the check disagree, so getValue falls back to 0.
        VariableStore.lookup("test.spoilt")[3] ^= 1;
        assertEquals(0, VariableStore.getValue("test.spoilt"));
        assertEquals(0, VariableStore.getValue("test.missing"));
    }

    @Test
    public void puttingAKeyAgainReplacesItsValue() {
        VariableStore.putValue("test.twice", 1);
        VariableStore.putValue("TEST.TWICE", 2);
        assertEquals(2, VariableStore.getValue("test.twice"));
    }

    @Test
    public void aKeyPutOnceTheStoreHoldsPairsIsSavedAsANewPair() throws Exception {
        Harness.start();
        VariableStore.putValue("test.first", 1);
        VariableStore.save();
        VariableStore.putValue("test.added", 2);
        VariableStore.save();
        RecordStore store = RecordStore.openRecordStore("Worms.7650", false);
        // Record IDs count up from 1, so with n records the new pair's key is record n - 1 and its
        // value is record n.
        assertEquals("test.added", new String(store.getRecord(store.getNumRecords() - 1)));
        store.closeRecordStore();
    }
}

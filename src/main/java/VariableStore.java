/*
 * Keeps lowercase string keys with byte-array values in two parallel Vectors and saves them to a
 * record store as key/value record pairs. Integers are kept as four big-endian bytes plus a fifth
 * check byte, which is recomputed on read. A mismatch turns the value into 0. load fills the
 * vectors from the store, and save writes them back in the same pair order.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;


public class VariableStore
{

    public VariableStore()
    {
    }

    private static boolean storeExists()
    {
        // listRecordStores returns null when this suite has no stores, which counts as absent.
        String record_stores[] = RecordStore.listRecordStores();
        if(record_stores == null)
            return false;
        for(int i = 0; i < record_stores.length; i++)
        {
            if(storeName.equals(record_stores[i]))
                return true;
        }

        return false;
    }

    public static boolean load()
    {
        // The existence check comes first, so opening with create=true below does not create an
        // empty store just by loading.
        if(!storeExists())
            return false;
        try
        {
            RecordStore rs = RecordStore.openRecordStore(storeName, true);
            int n = rs.getNumRecords();
            // Record IDs start at 1: pair i is key ID 2i+1 and value ID 2i+2, so contiguous IDs
            // are assumed, and an odd last record is ignored.
            for(int i = 0; i < n >> 1; i++)
                put(new String(rs.getRecord((i << 1) + 0 + 1)), rs.getRecord((i << 1) + 1 + 1));

            rs.closeRecordStore();
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    public static void save()
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(storeName, true);
            int n = rs.getNumRecords();
            // The first n/2 pairs are overwritten in the order of the keys vector, so index i must
            // match the pair that load read at index i.
            for(int i = 0; i < n / 2; i++)
            {
                byte raw0[] = ((String)keys.elementAt(i)).getBytes();
                byte raw1[] = (byte[])values.elementAt(i);
                rs.setRecord(i * 2 + 0 + 1, raw0, 0, raw0.length);
                rs.setRecord(i * 2 + 1 + 1, raw1, 0, raw1.length);
            }

            // Keys beyond the stored pairs are appended as new pairs.
            for(int i = 0; i < keys.size() - n / 2; i++)
            {
                byte raw0[] = ((String)keys.elementAt(i + n / 2)).getBytes();
                byte raw1[] = (byte[])values.elementAt(i + n / 2);
                rs.addRecord(raw0, 0, raw0.length);
                rs.addRecord(raw1, 0, raw1.length);
            }
        }
        catch(Exception e)
        {
            System.out.println(e);
        }
        finally
        {
            try
            {
                if(rs != null)
                    rs.closeRecordStore();
            }
            catch(Exception e) { }
        }
    }

    public static byte[] lookup(String str)
    {
        // Keys are stored lowercase by put, so lookups are case-insensitive.
        str = str.toLowerCase();
        for(int i = 0; i < keys.size(); i++)
            if(((String)keys.elementAt(i)).equals(str))
                return (byte[])values.elementAt(i);

        return null;
    }

    public static int getValue(String str)
    {
        byte raw[] = lookup(str);
        int defaultValue = 0;
        if(raw != null)
        {
            // The four stored bytes are turned from signed into 0..255; the array is the one held
            // in values, so it is changed in place and restored before the check.
            int xorkey[] = new int[4];
            xorkey[0] = raw[0] >= 0 ? raw[0] : 256 + raw[0];
            xorkey[1] = raw[1] >= 0 ? raw[1] : 256 + raw[1];
            xorkey[2] = raw[2] >= 0 ? raw[2] : 256 + raw[2];
            xorkey[3] = raw[3] >= 0 ? raw[3] : 256 + raw[3];
            // These are the same terms putValue sums, rebuilt from each byte's low nibble.
            raw[0] = (byte)(15 - (xorkey[0] & 0xf));
            raw[1] = (byte)(64 - (xorkey[1] & 0xf));
            raw[2] = (byte)(32 - (xorkey[2] & 0xf));
            raw[3] = (byte)(15 - (xorkey[3] & 0xf));
            int check = raw[0];
            check += raw[1];
            check += raw[2];
            check += raw[3];
            check &= 0xff;
            raw[0] = (byte)xorkey[0];
            raw[1] = (byte)xorkey[1];
            raw[2] = (byte)xorkey[2];
            raw[3] = (byte)xorkey[3];
            // The fifth byte is read unsigned; for v = 0 it must be 15+64+32+15 = 126.
            if(check != (raw[4] >= 0 ? (int)raw[4] : raw[4] + 256))
            {
                System.out.println("CRC-fail in variable '" + str + "'");
                return 0;
            }
            int v = 0;
            // The bytes are joined big-endian; stored bytes 01 02 03 04 give 0x01020304.
            v += (xorkey[0] & 0xff) << 24;
            v += (xorkey[1] & 0xff) << 16;
            v += (xorkey[2] & 0xff) << 8;
            v += (xorkey[3] & 0xff) << 0;
            return v;
        } else
        {
            // A missing key prints its name and yields 0.
            System.out.println(str);
            return defaultValue;
        }
    }

    public static void putValue(String str, int v)
    {
        byte raw[] = new byte[5];
        int xorkey[] = new int[4];
        // The int is split big-endian; 300 gives bytes 0, 0, 1, 44.
        raw[0] = (byte)(v >> 24 & 0xff);
        raw[1] = (byte)(v >> 16 & 0xff);
        raw[2] = (byte)(v >> 8 & 0xff);
        raw[3] = (byte)(v >> 0 & 0xff);
        // Each term uses only a byte's low nibble; for 300 the nibbles 0, 0, 1, 12 give 15+64+31+3
        // = 113 as the check byte.
        xorkey[0] = 15 - (raw[0] & 0xf);
        xorkey[1] = 64 - (raw[1] & 0xf);
        xorkey[2] = 32 - (raw[2] & 0xf);
        xorkey[3] = 15 - (raw[3] & 0xf);
        int check = xorkey[0];
        check += xorkey[1];
        check += xorkey[2];
        check += xorkey[3];
        check &= 0xff;
        raw[4] = (byte)check;
        put(str, raw);
    }

    public static void put(String key, byte val[])
    {
        // A key that is already present, ignoring case, has its value replaced, so a key appears
        // at most once.
        key = key.toLowerCase();
        for(int i = 0; i < keys.size(); i++)
            if(((String)keys.elementAt(i)).equals(key))
            {
                values.setElementAt(val, i);
                return;
            }

        keys.addElement(key);
        values.addElement(val);
    }

    private static String storeName = "Worms.7650";
    private static Vector keys = new Vector();
    private static Vector values = new Vector();

}

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The saved game: the Integers of savedState, as one record of the CricketFun record store.
 */
public class Storage {

    private static final String STORE = "CricketFun";

    /**
     * Deletes the record store; one that does not exist is ignored.
     */
    public static void deleteStore(String name) {
        try {
            // A missing store throws RecordStoreNotFoundException, a RecordStoreException, which
            // is ignored here.
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Replaces the saved game with the values given.
     */
    public void save(Vector values) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < values.size(); i++) {
                // Each element must be an Integer. Seven values make a 28-byte record.
                out.writeInt(((Integer) values.elementAt(i)).intValue());
            }
            byte[] data = bytes.toByteArray();
            // Deleting first makes the new store's only record number 1, which load reads.
            deleteStore(STORE);
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the saved values to the Vector; without a saved game it is left as it is.
     */
    public void load(Vector values) {
        try {
            // Without the store, opening throws and values stays unchanged.
            RecordStore store = RecordStore.openRecordStore(STORE, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Four bytes per int, until the record is spent.
            while (in.available() > 0) {
                values.addElement(new Integer(in.readInt()));
            }
        } catch (Exception e) {
        }
    }
}

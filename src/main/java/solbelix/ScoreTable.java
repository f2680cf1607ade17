package solbelix;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Best total of each level 1 to 30, kept on the phone: record n holds level n
final class ScoreTable {
    /**
     * Index 0 is never set, so best[n] is level n.
     */
    static int[] best = new int[31];
    private static RecordStore store;

    ScoreTable() throws RecordStoreException {
        store = RecordStore.openRecordStore("scores", true);
        // Record ids start at 1, so 30 records line up with levels 1 to 30. A store that already
        // has 30 is left as it is.
        while (store.getNumRecords() < 30) {
            store.addRecord("0".getBytes(), 0, 1);
        }
        for (int level = 1; level <= 30; level++) {
            best[level] = Integer.parseInt(new String(store.getRecord(level)));
        }
    }

    static int getBestScore(int level) {
        return best[level];
    }

    // Keeps the total when it beats the level's best
    static void record(int level, int total) {
        // A tie is not written.
        if (total <= best[level]) {
            return;
        }
        best[level] = total;
        byte[] data = String.valueOf(total).getBytes();
        try {
            store.setRecord(level, data, 0, data.length);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}

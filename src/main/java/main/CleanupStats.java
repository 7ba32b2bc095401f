package main;

import java.util.Date;
import java.util.Random;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Produces a random "N KB" figure. The last run time is kept in the record store "db_name" and
 * picks which range is used.
 */
public final class CleanupStats {

    private RecordStore recordStore;

    /**
     * readRecord leaves recordStore open, and both branches close it. On a first run, or when
     * reading fails, the previous time is 0, so the large range is used.
     */
    public final String estimateJunkSize() {
        Date date = new Date();
        long currentTime = date.getTime();
        long previousTime = Long.parseLong(readRecord("db_name"));
        System.out.println(currentTime);
        System.out.println(previousTime);
        // More than 600000 ms since the stored time gives 50-199 KB; otherwise the result is 0-4
        // KB.
        if ((currentTime - previousTime) > 600 * 1000) { // 10 min
            Random random = new Random();
            int cleanSize = random.nextInt(150) + 50;
            String result = cleanSize + " KB";

            // New previous record will be the currentTime in this section
            String dataStr = String.valueOf(currentTime);
            // The time is stored only in this branch, so repeated runs within 10 minutes keep
            // comparing against the older time. Each store adds a new record instead of replacing
            // one.
            try {
                recordStore.addRecord(dataStr.getBytes(), 0, dataStr.getBytes().length);
            } catch (Exception error) {
            }
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreNotOpenException error) {
                error.printStackTrace();
            } catch (RecordStoreException error) {
                error.printStackTrace();
            }
            
            return result;
        } else {
            Random random = new Random();
            int cleanSize = random.nextInt(5);
            String result = cleanSize + " KB";
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException error) {
                error.printStackTrace();
            }
            
            return result;
        }
    }

    /**
     * Opens the store, creating it if needed, and leaves it open for the caller to close. It
     * returns "0" on an empty store or on error, so the parsed time becomes 0.
     */
    private String readRecord(String dbName) {
        String result = "0";
        try {
            recordStore = RecordStore.openRecordStore(dbName, true);
            if (recordStore.getNumRecords() == 0) {
                result = "0";
            } else {
                result = readLastRecord(recordStore);
            }
        } catch (Exception error) {
            result = "0";
        }
        return result;
    }

    /**
     * Walks record IDs 1 to getNumRecords and keeps the last one read, which relies on the IDs
     * being contiguous from 1. The buffer starts at 5 bytes and only grows, so len bounds the text
     * to the last record.
     */
    private static String readLastRecord(RecordStore recordStore) {
        byte[] recordData = new byte[5];
        int len = 0;
        try {
            for (int i = 1; i <= recordStore.getNumRecords(); i++) {
                if (recordStore.getRecordSize(i) > recordData.length) {
                    recordData = new byte[recordStore.getRecordSize(i)];
                }
                len = recordStore.getRecord(i, recordData, 0);
            }
        } catch (Exception e) {
        }
        return new String(recordData, 0, len);
    }
}

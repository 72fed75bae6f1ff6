/*
 * Describes a batch of fit records by its first record id and how many records it holds.
 */
package band.mawi.android.bluetooth.model.fit;

public class FitRecordHeader {
    private int startId;
    private int countOfRecords;

    /**
     * Takes the count before the start id, the reverse of the field order; both are ints, so a
     * swap is not caught.
     */
    public FitRecordHeader(int countOfRecords, int startId) {
        this.countOfRecords = countOfRecords;
        this.startId = startId;
    }

    public int getCountOfRecords() {
        return countOfRecords;
    }

    public int getStartId() {
        return startId;
    }

    public void setCountOfRecords(int countOfRecords) {
        this.countOfRecords = countOfRecords;
    }

    public void setStartId(int startId) {
        this.startId = startId;
    }
}

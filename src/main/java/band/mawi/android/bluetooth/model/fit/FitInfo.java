/*
 * Mutable holder of a record count. The client test reads the bytes 5, 1, 0, 0 as 261, that is 5 +
 * 1 × 256.
 */
package band.mawi.android.bluetooth.model.fit;

public class FitInfo {
    private int countOfRecords;

    public FitInfo(int countOfRecords) {
        this.countOfRecords = countOfRecords;
    }

    public int getCountOfRecords() {
        return countOfRecords;
    }

    public void setCountOfRecords(int countOfRecords) {
        this.countOfRecords = countOfRecords;
    }
}

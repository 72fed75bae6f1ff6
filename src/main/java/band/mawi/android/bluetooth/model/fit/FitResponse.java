/*
 * Bundles a FitResult status with a record header and the list of records that header describes.
 */
package band.mawi.android.bluetooth.model.fit;

import java.util.List;

public class FitResponse {
    private FitResult fitResult;
    private FitRecordHeader header;
    private List<FitRecord> records;

    /**
     * Keeps the list reference itself, so later changes the caller makes to that list appear
     * through getRecords; nothing ties the list size to the header's count.
     */
    public FitResponse(FitResult fitResult, FitRecordHeader header, List<FitRecord> records) {
        this.fitResult = fitResult;
        this.header = header;
        this.records = records;
    }

    public FitResult getFitResult() {
        return fitResult;
    }

    public FitRecordHeader getHeader() {
        return header;
    }

    public List<FitRecord> getRecords() {
        return records;
    }

    public void setFitResult(FitResult fitResult) {
        this.fitResult = fitResult;
    }

    public void setHeader(FitRecordHeader header) {
        this.header = header;
    }

    public void setRecords(List<FitRecord> records) {
        this.records = records;
    }
}

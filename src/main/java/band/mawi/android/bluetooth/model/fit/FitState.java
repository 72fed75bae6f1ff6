/*
 * Pairs a BleDateTime named sysTime with a FitProgress; both references are stored as given and
 * can be replaced through setters.
 */
package band.mawi.android.bluetooth.model.fit;

import band.mawi.android.bluetooth.model.BleDateTime;

public class FitState {
    private BleDateTime sysTime;
    private FitProgress fitProgress;

    /**
     * Neither argument is checked for null, so both getters can return null.
     */
    public FitState(BleDateTime sysTime, FitProgress fitProgress) {
        this.sysTime = sysTime;
        this.fitProgress = fitProgress;
    }

    public FitProgress getFitProgress() {
        return fitProgress;
    }

    public BleDateTime getSysTime() {
        return sysTime;
    }

    public void setFitProgress(FitProgress fitProgress) {
        this.fitProgress = fitProgress;
    }

    public void setSysTime(BleDateTime sysTime) {
        this.sysTime = sysTime;
    }
}

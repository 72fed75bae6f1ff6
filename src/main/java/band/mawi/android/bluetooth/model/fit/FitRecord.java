/*
 * One timestamped activity sample: a BleDateTime, a step count and a float activityStd value, all
 * replaceable through setters.
 */
package band.mawi.android.bluetooth.model.fit;

import band.mawi.android.bluetooth.model.BleDateTime;

public class FitRecord {
    private BleDateTime dateTime;
    private int steps;
    private float activityStd;

    /**
     * Keeps the passed date-time reference rather than a copy, and accepts any step count,
     * negative included.
     */
    public FitRecord(BleDateTime dateTime, int steps, float activityStd) {
        this.dateTime = dateTime;
        this.steps = steps;
        this.activityStd = activityStd;
    }

    public float getActivityStd() {
        return activityStd;
    }

    public BleDateTime getDateTime() {
        return dateTime;
    }

    public int getSteps() {
        return steps;
    }

    public void setActivityStd(float activityStd) {
        this.activityStd = activityStd;
    }

    public void setDateTime(BleDateTime dateTime) {
        this.dateTime = dateTime;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }
}

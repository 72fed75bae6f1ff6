/*
 * Wraps a single daily FitProgress as the goal set; that progress object is shared, not copied.
 */
package band.mawi.android.bluetooth.model.fit;

public class FitGoals {
    private FitProgress daily;

    public FitGoals(FitProgress daily) {
        this.daily = daily;
    }

    public FitProgress getDaily() {
        return daily;
    }

    public void setDaily(FitProgress daily) {
        this.daily = daily;
    }
}

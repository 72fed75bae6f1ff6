/*
 * Mutable set of four integer activity totals: steps, distance, calories and active time, with no
 * units or ranges fixed by this class.
 */
package band.mawi.android.bluetooth.model.fit;

public class FitProgress {
    private int steps;
    private int distance;
    private int calories;
    private int activeTime;

    /**
     * Argument order is steps, distance, calories, activeTime; all four are ints, so swapping two
     * compiles silently, and callers must keep this order.
     */
    public FitProgress(int steps, int distance, int calories, int activeTime) {
        this.steps = steps;
        this.distance = distance;
        this.calories = calories;
        this.activeTime = activeTime;
    }

    public int getActiveTime() {
        return activeTime;
    }

    public int getCalories() {
        return calories;
    }

    public int getDistance() {
        return distance;
    }

    public int getSteps() {
        return steps;
    }

    public void setActiveTime(int activeTime) {
        this.activeTime = activeTime;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }
}

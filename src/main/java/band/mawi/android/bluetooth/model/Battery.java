/*
 * Mutable holder of one battery level. The client test keeps byte values above 127, such as 200,
 * unsigned.
 */
package band.mawi.android.bluetooth.model;

public class Battery {
    private int level;

    public Battery(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}

/*
 * Mutable holder of one heart rate in beats per minute, with no range check.
 */
package band.mawi.android.bluetooth.model.heart;

public class HeartRate {

  private int bpm;

  public HeartRate(int bpm) {
    this.bpm = bpm;
  }

  public int getBpm() {
    return bpm;
  }

  public void setBpm(int bpm) {
    this.bpm = bpm;
  }
}

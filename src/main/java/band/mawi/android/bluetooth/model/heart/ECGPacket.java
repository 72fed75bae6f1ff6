/*
 * Mutable holder for one ECG packet: a long index and an int array of points, stored and returned
 * as the same references passed in.
 */
package band.mawi.android.bluetooth.model.heart;

public class ECGPacket {

  private long index;

  private int[] points;

  public ECGPacket(long index, int[] points) {
    this.index = index;
    this.points = points;
  }

  public long getIndex() {
    return index;
  }

  public int[] getPoints() {
    return points;
  }

  public void setIndex(long index) {
    this.index = index;
  }

  public void setPoints(int[] points) {
    this.points = points;
  }
}

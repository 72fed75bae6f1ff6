/*
 * One three-axis sample held as signed 16-bit shorts. The client test reads FF FF as -1, so
 * negative readings keep their sign.
 */
package band.mawi.android.bluetooth.model.motion;

public class MotionSample {

  private short x;
  private short y;
  private short z;

  public MotionSample(short x, short y, short z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public short getX() {
    return x;
  }

  public short getY() {
    return y;
  }

  public short getZ() {
    return z;
  }

  public void setX(short x) {
    this.x = x;
  }

  public void setY(short y) {
    this.y = y;
  }

  public void setZ(short z) {
    this.z = z;
  }
}

/*
 * Carries one batch of motion samples with the MotionConfig they belong to, an int index, and
 * separate lists of axel and gyro samples.
 */
package band.mawi.android.bluetooth.model.motion;

import java.util.List;

public class MotionPacket {

  private MotionConfig config;

  private int index;

  private List<MotionSample> axelSamples;

  private List<MotionSample> gyroSamples;

  /**
   * Leaves index at 0 and both lists null, and with no setters such a packet keeps them that way.
   */
  public MotionPacket(MotionConfig config) {
    this.config = config;
  }

  /**
   * Lists are kept by reference, so later caller changes show through the getters.
   */
  public MotionPacket(MotionConfig config,
                      int index,
                      List<MotionSample> axelSamples,
                      List<MotionSample> gyroSamples) {

    this.config = config;
    this.index = index;
    this.axelSamples = axelSamples;
    this.gyroSamples = gyroSamples;
  }


  public List<MotionSample> getAxelSamples() {
    return axelSamples;
  }

  public MotionConfig getConfig() {
    return config;
  }

  public List<MotionSample> getGyroSamples() {
    return gyroSamples;
  }

  public int getIndex() {
    return index;
  }

  @Override
  public String toString() {
    return "MotionPacket{" +
        "config=" + config +
        ", index=" + index +
        ", axelSamples=" + axelSamples +
        ", gyroSamples=" + gyroSamples +
        '}';
  }
}

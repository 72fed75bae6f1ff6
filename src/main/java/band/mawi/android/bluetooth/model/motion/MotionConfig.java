/*
 * Mutable settings bundle for motion sampling: one sampling mode, separate enable flags for axel
 * and gyro, and a full-scale range for each.
 */
package band.mawi.android.bluetooth.model.motion;

public class MotionConfig {

  private MotionSamplingMode motionSamplingMode;
  /**
   * The enable flags are independent of the full-scale fields, so a scale stays set even when its
   * flag is false.
   */
  private boolean axelEnabled;
  private boolean gyroEnabled;
  private AxelFullscale axelFullscale;
  private GyroFullscale gyroFullscale;

  /**
   * Parameter order pairs each flag with its scale (axel flag, axel scale, gyro flag, gyro scale),
   * unlike the field order; no argument is checked, so null modes or scales are stored as given.
   */
  public MotionConfig(
      MotionSamplingMode motionSamplingMode,
      boolean axelEnabled,
      AxelFullscale axelFullscale,
      boolean gyroEnabled,
      GyroFullscale gyroFullscale) {

    this.motionSamplingMode = motionSamplingMode;
    this.axelEnabled = axelEnabled;
    this.gyroEnabled = gyroEnabled;
    this.axelFullscale = axelFullscale;
    this.gyroFullscale = gyroFullscale;

  }

  public AxelFullscale getAxelFullscale() {
    return axelFullscale;
  }

  public GyroFullscale getGyroFullscale() {
    return gyroFullscale;
  }

  public MotionSamplingMode getMotionSamplingMode() {
    return motionSamplingMode;
  }

  public boolean isAxelEnabled() {
    return axelEnabled;
  }

  public boolean isGyroEnabled() {
    return gyroEnabled;
  }

  public void setAxelEnabled(boolean axelEnabled) {
    this.axelEnabled = axelEnabled;
  }

  public void setAxelFullscale(AxelFullscale axelFullscale) {
    this.axelFullscale = axelFullscale;
  }

  public void setGyroEnabled(boolean gyroEnabled) {
    this.gyroEnabled = gyroEnabled;
  }

  public void setGyroFullscale(GyroFullscale gyroFullscale) {
    this.gyroFullscale = gyroFullscale;
  }

  public void setMotionSamplingMode(MotionSamplingMode motionSamplingMode) {
    this.motionSamplingMode = motionSamplingMode;
  }

  @Override
  public String toString() {
    // The enum fields print by constant name, since none of these enums overrides toString.
    return "MotionConfig{" +
        "motionSamplingMode=" + motionSamplingMode +
        ", axelEnabled=" + axelEnabled +
        ", gyroEnabled=" + gyroEnabled +
        ", axelFullscale=" + axelFullscale +
        ", gyroFullscale=" + gyroFullscale +
        '}';
  }
}

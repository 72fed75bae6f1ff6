/*
 * Lists the gyro full-scale settings, each pairing an int code with a text label, a granularity
 * factor and a full-scale value; getByCode maps a code back to its constant.
 */
package band.mawi.android.bluetooth.model.motion;

public enum GyroFullscale {
  GYRO_FS_125DPS (0, "125dps", 4.375f, 125),
  GYRO_FS_245DPS (1, "245dps", 8.75f,245),
  GYRO_FS_500DPS (2, "500dps", 17.5f, 500),
  GYRO_FS_1000DPS (3, "1000dps", 35.0f, 1000),
  GYRO_FS_2000DPS (4, "2000dps", 70.0f, 2000);

  private int code;
  /**
   * Granularity doubles at each step, from 4.375 at code 0 to 70.0 at code 4, though full scale
   * does not (125 to 245).
   */
  private float granularity;
  private String descr;
  private int fullScale;

  GyroFullscale(int code, String descr, float granularity, int fullScale) {
    this.code = code;
    this.granularity = granularity;
    this.descr = descr;
    this.fullScale = fullScale;
  }

  /**
   * Linear search over values(): codes 0 to 4 each match one constant, and any other code, such as
   * 5, returns null, so callers must check the result.
   */
  static public GyroFullscale getByCode(int code) {
    for (GyroFullscale fs : GyroFullscale.values()) {
      if (fs.getCode() == code) {
        return fs;
      }
    }
    return null;
  }

  public int getCode() {
    return code;
  }

  public String getDescr() {
    return descr;
  }

  public int getFullScale() {
    return fullScale;
  }

  public float getGranularity() {
    return granularity;
  }
}

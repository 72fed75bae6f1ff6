package band.mawi.android.bluetooth.model.motion;

public enum AxelFullscale {
  /**
   * Code: 0
   * µ-granularity: 0.061f
   * Desc: 2g
   * Full scale (in g): 2
   */
  AXEL_FS_2G (0, "2g", 0.061f, 2),
  /**
   * Code: 1
   * µ-granularity: 0.122f
   * Desc: 4g
   * Full scale (in g): 4
   */
  AXEL_FS_4G (1, "4g", 0.122f,4),
  /**
   * Code: 2
   * µ-granularity: 0.244f
   * Desc: 8g
   * Full scale (in g): 8
   */
  AXEL_FS_8G (2, "8g", 0.244f, 8),
  /**
   * Code: 3
   * µ-granularity: 0.488f
   * Desc: 16g
   * Full scale (in g): 16
   */
  AXEL_FS_16G (3, "16g", 0.488f, 16);

  private int code;
  private float granularity;
  private String descr;
  private int fullScale;

  /**
   * Constructor takes code, descr, granularity, fullScale, unlike the field order. Granularity
   * doubles with full scale, e.g. 0.061 at 2g and 0.122 at 4g.
   */
  AxelFullscale(int code, String descr, float granularity, int fullScale) {
    this.code = code;
    this.granularity = granularity;
    this.descr = descr;
    this.fullScale = fullScale;
  }

  /**
   * Linear scan over all constants; any code outside 0..3 returns null, so callers must check.
   */
  static public AxelFullscale getByCode(int code) {
    for (AxelFullscale fs : AxelFullscale.values()) {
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

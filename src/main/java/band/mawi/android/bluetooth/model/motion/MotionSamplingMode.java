/*
 * Maps each motion sampling mode code to a frequency in Hz; getByCode finds a mode by code and
 * returns null for any code outside 0 to 3.
 */
package band.mawi.android.bluetooth.model.motion;

public enum MotionSamplingMode {

  /**
   * code: 0
   * freq: 26 (motion sampling off)
   */
  SAMPLING_OFF (0, 26),
  /**
   * code: 1
   * freq: 13Hz
   */
  SAMPLING_13Hz (1, 13),
  /**
   * code: 2
   * freq: 26Hz
   */
  SAMPLING_26Hz (2, 26),
  /**
   * code: 3
   * freq: 52Hz
   */
  SAMPLING_52Hz (3, 52);

  private int code;
  /**
   * SAMPLING_OFF shares freq 26 with SAMPLING_26Hz, so compare the code or the constant, not freq,
   * to tell them apart.
   */
  private int freq;

  MotionSamplingMode(int code, int freq) {
    this.code = code;
    this.freq = freq;
  }

  static public MotionSamplingMode getByCode(int code) {
    for (MotionSamplingMode ms : MotionSamplingMode.values()) {
      if (ms.code == code) {
        return ms;
      }
    }
    return null;
  }

  public int getCode() {
    return code;
  }

  public int getFreq() {
    return freq;
  }
}

/*
 * Mutable pair of an attached flag and an int session number, set at construction and changeable
 * through setters; neither value is checked.
 */
package band.mawi.android.bluetooth.model.heart;

public class ECGSession {

  private boolean isAttached;
  private int session;

  public ECGSession(boolean isAttached, int session) {
    this.isAttached = isAttached;
    this.session = session;
  }

  public int getSession() {
    return session;
  }

  public boolean isAttached() {
    return isAttached;
  }

  public void setAttached(boolean attached) {
    isAttached = attached;
  }

  public void setSession(int session) {
    this.session = session;
  }
}

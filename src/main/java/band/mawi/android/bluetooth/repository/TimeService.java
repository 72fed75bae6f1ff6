/*
 * Starts and stops a time service and registers a listener for its events.
 */
package band.mawi.android.bluetooth.repository;

public interface TimeService {

  void startService();

  void stopService();

  void setOnTimeServiceActionListener(TimeServiceActionListener listener);

}

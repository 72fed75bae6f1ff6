/*
 * Receives time-service events: current-time, local-time-info and invalid requests, plus start,
 * already-started, start-failure and stop of the GATT server.
 */
package band.mawi.android.bluetooth.repository;

public interface TimeServiceActionListener {

  void onInvalidRequest();
  void onLocalTimeInfoRequest();
  void onCurrentTimeRequest();
  void onGattServerAlreadyStarted();
  void onGattServerStartFailure();
  void onGattServerStart();
  void onGattServerStop();

}

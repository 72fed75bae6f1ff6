/*
 * Receives firmware update callbacks, each with a possibly null device address, covering
 * connection changes, starting, validation, progress, completion, abort and errors.
 */
package band.mawi.android.bluetooth.repository;

import androidx.annotation.Nullable;

public interface UpdateFirmwareProgressListener {

  void onDeviceConnected(@Nullable String deviceAddress);

  void onDeviceConnecting(@Nullable String deviceAddress);

  void onDeviceDisconnected(@Nullable String deviceAddress);

  void onDeviceDisconnecting(@Nullable String deviceAddress);

  /**
   * Passes two int codes, error and errorType, with an optional message.
   */
  void onError(@Nullable String deviceAddress, int error, int errorType, @Nullable String message);

  void onFirmwareValidating(@Nullable String deviceAddress);

  void onProcessStarted(@Nullable String deviceAddress);

  void onProcessStarting(@Nullable String deviceAddress);

  /**
   * Reports percent with current and average speed, and which part out of partsTotal is current,
   * so multi-part updates show progress per part.
   */
  void onProgressChanged(@Nullable String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal);

  void onUpdateAborted(@Nullable String deviceAddress);

  void onUpdateCompleted(@Nullable String deviceAddress);
}

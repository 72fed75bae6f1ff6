package band.mawi.android.bluetooth.repository;

import android.net.Uri;

import androidx.annotation.Nullable;

import band.mawi.android.bluetooth.service.BaseFirmwareUpdateService;

public interface UpdateFirmwareService {

  /**
   * Only the firmware Uri is marked nullable; the address and name are not.
   */
  void startService(Class<? extends BaseFirmwareUpdateService> dfuServiceListenerHelper,
                    String deviceAddress,
                    @Nullable Uri internalFirmwareUri,
                    String deviceName);

  void registerProgressListener(@Nullable UpdateFirmwareProgressListener listener);
  /**
   * Takes no listener argument.
   */
  void unregisterProgressListener();

}

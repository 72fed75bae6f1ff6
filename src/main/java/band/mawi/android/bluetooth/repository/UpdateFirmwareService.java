package band.mawi.android.bluetooth.repository;

import android.net.Uri;

import androidx.annotation.Nullable;

import band.mawi.android.bluetooth.service.BaseFirmwareUpdateService;

public interface UpdateFirmwareService {

  /**
   * Only the firmware Uri is marked nullable; the address and path are not.
   */
  void startService(Class<? extends BaseFirmwareUpdateService> serviceClass,
                    String deviceAddress,
                    @Nullable Uri fileUri,
                    String filePath);

  void registerProgressListener(@Nullable UpdateFirmwareProgressListener listener);
  /**
   * Takes no listener argument.
   */
  void unregisterProgressListener();

}

/*
 * Declares band-level operations: writing and reading the band location, reading device
 * information, and reading or observing battery level. All results are nullable Rx types, so
 * callers check for null before subscribing.
 */
package band.mawi.android.bluetooth.repository;

import androidx.annotation.Nullable;

import band.mawi.android.bluetooth.model.BandLocation;
import band.mawi.android.bluetooth.model.Battery;
import band.mawi.android.bluetooth.model.Device;

import io.reactivex.Completable;
import io.reactivex.Observable;

public interface DeviceManager {

  @Nullable Completable setBandLocation(BandLocation bandLocation);

  @Nullable Observable<BandLocation> readBandLocation();

  @Nullable Observable<Device> readDeviceInformation();

  @Nullable Observable<Battery> readBatteryLevel();

  @Nullable Observable<Battery> observeBatteryLevel();
}

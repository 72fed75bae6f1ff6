/*
 * Implements DeviceManager by turning each request into a read, write or notification on a
 * BluetoothUuids characteristic, all sent through the BluetoothWrapper given at construction. Each
 * raw characteristic passes through a shared map step (StringMapper, BandLocationMapper,
 * BatteryReadMapper or BatteryLevelMapper) to become a model value, while the location write goes
 * the other way through EcgPacketCodec.toBytes. Nothing is cached, so every call starts a new
 * stream on the wrapper.
 */
package band.mawi.android.bluetooth.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import band.mawi.android.bluetooth.exceptions.BluetoothException;
import band.mawi.android.bluetooth.model.BandLocation;
import band.mawi.android.bluetooth.model.Battery;
import band.mawi.android.bluetooth.model.Device;
import band.mawi.android.bluetooth.repository.BluetoothWrapper;
import band.mawi.android.bluetooth.repository.DeviceManager;
import band.mawi.android.bluetooth.source.BluetoothUuids.BatteryUuids;
import band.mawi.android.bluetooth.source.BluetoothUuids.CustomConfigUuids;
import band.mawi.android.bluetooth.source.BluetoothUuids.DeviceInfoUuids;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.UUID;

class BluetoothDeviceManager implements DeviceManager {
    /**
     * Sole route to the band; readDeviceInformation also asks it for the current device to get the
     * MAC address.
     */
    private BluetoothWrapper bluetoothWrapper;

    BluetoothDeviceManager(BluetoothWrapper bluetoothWrapper) {
        this.bluetoothWrapper = bluetoothWrapper;
    }

    @Nullable
    @Override
    public Observable<Device> readDeviceInformation() {
        // With no device set (connect not yet called) the stream fails instead of throwing. A
        // missing MAC becomes an empty string, so DeviceInfoFunction never receives null.
        if (bluetoothWrapper.getDevice() == null) {
            return Observable.error(new BluetoothException("No device is set: connect first"));
        }
        String mac = bluetoothWrapper.getDevice().getMacAddress();
        if (mac == null) {
            mac = "";
        }

        // combineLatest emits a Device only after all five reads have produced a value, and the
        // values are matched to DeviceInfoFunction.apply by position, so this source order must
        // not change.
        return Observable.combineLatest(
                readStringCharacteristic(DeviceInfoUuids.deviceNameCharacteristic),
                readStringCharacteristic(DeviceInfoUuids.firmwareRevisionCharacteristic),
                readStringCharacteristic(DeviceInfoUuids.hardwareRevisionCharacteristic),
                readStringCharacteristic(DeviceInfoUuids.modelNumberCharacteristic),
                readStringCharacteristic(DeviceInfoUuids.manufacturerNameCharacteristic),
                DeviceInfoFunction.create(mac));
    }

    /**
     * Reads one characteristic and decodes its bytes into a String through StringMapper.
     */
    private Observable<String> readStringCharacteristic(UUID uuid) {
        return bluetoothWrapper.readCharacteristic(uuid).map(StringMapper.getInstance());
    }

    @Nullable
    @Override
    public Observable<BandLocation> readBandLocation() {
        return bluetoothWrapper.readCharacteristic(CustomConfigUuids.bandLocationCharacteristic)
                .map(BandLocationMapper.getInstance());
    }

    @Nullable
    @Override
    public Completable setBandLocation(@NonNull BandLocation location) {
        // The location goes out as one byte holding its enum ordinal, the same byte parseLocation
        // turns back into a BandLocation.
        return bluetoothWrapper.writeCharacteristic(CustomConfigUuids.bandLocationCharacteristic, EcgPacketCodec.toBytes(location));
    }

    @Nullable
    @Override
    public Observable<Battery> readBatteryLevel() {
        return bluetoothWrapper.readCharacteristic(BatteryUuids.batteryLevelCharacteristic)
                .map(BatteryReadMapper.getInstance());
    }

    @Nullable
    @Override
    public Observable<Battery> observeBatteryLevel() {
        // Emits each battery level notification, parsed by the same BatteryParser.parse as
        // readBatteryLevel.
        return bluetoothWrapper.setupNotification(BatteryUuids.batteryLevelCharacteristic)
                .map(BatteryLevelMapper.getInstance());
    }


}

package band.mawi.android.bluetooth.source;

import io.reactivex.functions.Function5;

/**
 * Builds a Device from the five string reads plus the MAC captured when the stream was built.
 */
final class DeviceInfoFunction implements Function5 {

    private final String macAddress;

    private DeviceInfoFunction(String macAddress) {
        this.macAddress = macAddress;
    }

    public static Function5 create(String macAddress) {
        return new DeviceInfoFunction(macAddress);
    }

    /**
     * Parameters follow the order of the combineLatest sources: device name, firmware revision,
     * hardware revision, model number, manufacturer name.
     */
    public Object apply(Object deviceName, Object firmwareRevision, Object hardwareRevision, Object modelNumber, Object manufacturerName) {
        return CharacteristicParser.createDevice((String) deviceName, this.macAddress, (String) firmwareRevision, (String) hardwareRevision, (String) modelNumber, (String) manufacturerName);
    }
}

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
     * Parameters follow the order of the combineLatest sources: system id, software, hardware,
     * firmware, model.
     */
    public Object apply(Object systemId, Object softwareRevision, Object hardwareRevision, Object firmwareRevision, Object modelNumber) {
        return CharacteristicParser.createDevice((String) systemId, this.macAddress, (String) softwareRevision, (String) hardwareRevision, (String) firmwareRevision, (String) modelNumber);
    }
}

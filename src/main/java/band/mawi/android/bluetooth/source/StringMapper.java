/*
 * Map step BluetoothDeviceManager uses to decode each device information characteristic into a
 * String through CharacteristicParser.readString, which uses the platform default charset.
 */
package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import io.reactivex.functions.Function;

final class StringMapper implements Function {

    private static final StringMapper INSTANCE = new StringMapper();

    private StringMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    public Object apply(Object characteristic) {
        return CharacteristicParser.readString((BluetoothGattCharacteristic) characteristic);
    }
}

package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import io.reactivex.functions.Function;

/**
 * Stateless shared instance that turns a battery characteristic into a Battery through
 * BatteryParser.
 */
final class CharacteristicStringMapper implements Function {

    private static final CharacteristicStringMapper INSTANCE = new CharacteristicStringMapper();

    private CharacteristicStringMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    public Object apply(Object characteristic) {
        return BatteryParser.parse((BluetoothGattCharacteristic) characteristic);
    }
}

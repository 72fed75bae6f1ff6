/*
 * Serves as the flatMap step in RxBleWrapper.readCharacteristic after each read. Each byte array
 * is handed to RxBleWrapper.readBytesToCharacteristic, which emits one BluetoothGattCharacteristic
 * built by BytesUuidMapper. That characteristic carries the UUID fixed when the factory was
 * created, then the stream completes.
 */
package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.UUID;

final class CharacteristicFactory implements Function<byte[], ObservableSource<BluetoothGattCharacteristic>> {

    private final RxBleWrapper bleWrapper;
    private final UUID uuid;

    private CharacteristicFactory(RxBleWrapper bleWrapper, UUID uuid) {
        this.bleWrapper = bleWrapper;
        this.uuid = uuid;
    }

    public static Function<byte[], ObservableSource<BluetoothGattCharacteristic>> create(RxBleWrapper bleWrapper, UUID uuid) {
        return new CharacteristicFactory(bleWrapper, uuid);
    }

    @Override
    public ObservableSource<BluetoothGattCharacteristic> apply(byte[] bytes) {
        return RxBleWrapper.readBytesToCharacteristic(bleWrapper, uuid, bytes);
    }
}

package band.mawi.android.bluetooth.source;

import io.reactivex.functions.Function;

import java.util.UUID;

/**
 * Function bound to one wrapper and one UUID. Every byte array it receives goes to
 * RxBleWrapper.bytesToCharacteristic with both.
 */
final class ByteArrayUuidMapper implements Function {

    private final RxBleWrapper wrapper;
    private final UUID uuid;

    private ByteArrayUuidMapper(RxBleWrapper wrapper, UUID uuid) {
        this.wrapper = wrapper;
        this.uuid = uuid;
    }

    public static Function create(RxBleWrapper wrapper, UUID uuid) {
        return new ByteArrayUuidMapper(wrapper, uuid);
    }

    public Object apply(Object bytes) {
        return RxBleWrapper.bytesToCharacteristic(this.wrapper, this.uuid, (byte[]) bytes);
    }
}

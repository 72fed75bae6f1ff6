package band.mawi.android.bluetooth.source;

import io.reactivex.functions.Function;

import java.util.UUID;

/**
 * Function bound to one wrapper and one UUID. Every byte array it receives goes to
 * RxBleWrapper.bytesToCharacteristic with both.
 */
final class ByteArrayUuidMapper implements Function {

    private final RxBleWrapper source;
    private final UUID uuid;

    private ByteArrayUuidMapper(RxBleWrapper source, UUID uuid) {
        this.source = source;
        this.uuid = uuid;
    }

    public static Function create(RxBleWrapper source, UUID uuid) {
        return new ByteArrayUuidMapper(source, uuid);
    }

    public Object apply(Object bytes) {
        return RxBleWrapper.bytesToCharacteristic(this.source, this.uuid, (byte[]) bytes);
    }
}

package band.mawi.android.bluetooth.source;

import io.reactivex.functions.Function;

import java.util.UUID;

/**
 * Function holding only a UUID. Each byte array it receives is passed with it to
 * RxBleWrapper.createCharacteristic.
 */
final class BytesUuidMapper implements Function {

    private final UUID uuid;

    private BytesUuidMapper(UUID uuid) {
        this.uuid = uuid;
    }

    public static Function create(UUID uuid) {
        return new BytesUuidMapper(uuid);
    }

    public Object apply(Object bytes) {
        return RxBleWrapper.createCharacteristic(this.uuid, (byte[]) bytes);
    }
}

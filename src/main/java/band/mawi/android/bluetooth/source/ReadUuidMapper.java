package band.mawi.android.bluetooth.source;

import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.functions.Function;

import java.util.UUID;

/**
 * Function holding one UUID. Each RxBleConnection is handed with it to RxBleWrapper.readFrom.
 */
final class ReadUuidMapper implements Function {

    private final UUID uuid;

    private ReadUuidMapper(UUID uuid) {
        this.uuid = uuid;
    }

    public static Function create(UUID uuid) {
        return new ReadUuidMapper(uuid);
    }

    public Object apply(Object connection) {
        return RxBleWrapper.readFrom(this.uuid, (RxBleConnection) connection);
    }
}

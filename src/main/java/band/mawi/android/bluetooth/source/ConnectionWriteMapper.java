package band.mawi.android.bluetooth.source;

import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.functions.Function;

import java.util.UUID;

/**
 * Function carrying a UUID and a payload. Each RxBleConnection is handed, with both, to
 * RxBleWrapper.writeTo. The array is kept by reference.
 */
final class ConnectionWriteMapper implements Function {

    private final UUID uuid;
    private final byte[] value;

    private ConnectionWriteMapper(UUID uuid, byte[] value) {
        this.uuid = uuid;
        this.value = value;
    }

    public static Function create(UUID uuid, byte[] value) {
        return new ConnectionWriteMapper(uuid, value);
    }

    public Object apply(Object connection) {
        return RxBleWrapper.writeTo(this.uuid, this.value, (RxBleConnection) connection);
    }
}

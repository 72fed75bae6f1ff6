package band.mawi.android.bluetooth.source;

import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.functions.Function;

import java.util.UUID;

/**
 * Function holding one UUID. Each RxBleConnection is passed with it to
 * RxBleWrapper.setupNotificationOn.
 */
final class ConnectionUuidMapper implements Function {

    private final UUID uuid;

    private ConnectionUuidMapper(UUID uuid) {
        this.uuid = uuid;
    }

    public static Function create(UUID uuid) {
        return new ConnectionUuidMapper(uuid);
    }

    public Object apply(Object connection) {
        return RxBleWrapper.setupNotificationOn(this.uuid, (RxBleConnection) connection);
    }
}

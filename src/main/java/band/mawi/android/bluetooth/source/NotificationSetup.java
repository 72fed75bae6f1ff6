/*
 * Each create call builds a new instance whose UUID stays fixed for its life. apply casts its
 * input to RxBleConnection, so an input of another type fails with ClassCastException before
 * setupNotificationOn is reached.
 */
package band.mawi.android.bluetooth.source;

import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.functions.Function;

import java.util.UUID;

/**
 * Function holding one UUID. Each RxBleConnection is passed with it to
 * RxBleWrapper.setupNotificationOn.
 */
final class NotificationSetup implements Function {

    private final UUID uuid;

    private NotificationSetup(UUID uuid) {
        this.uuid = uuid;
    }

    public static Function create(UUID uuid) {
        return new NotificationSetup(uuid);
    }

    public Object apply(Object connection) {
        return RxBleWrapper.setupNotificationOn(this.uuid, (RxBleConnection) connection);
    }
}

package band.mawi.android.bluetooth.source;

import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.functions.Function;

/**
 * Stateless shared instance. Each RxBleConnectionState goes through
 * RxBleWrapper.toConnectionState, and any other element type fails the cast.
 */
final class ConnectionStateMapper implements Function {

    private static final ConnectionStateMapper INSTANCE = new ConnectionStateMapper();

    private ConnectionStateMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    public Object apply(Object state) {
        return RxBleWrapper.toConnectionState((RxBleConnection.RxBleConnectionState) state);
    }
}

/*
 * Map step for a stream of RxBleClient.State values; apply fails the cast on any other element
 * type.
 */
package band.mawi.android.bluetooth.source;

import com.polidea.rxandroidble2.RxBleClient;

import io.reactivex.functions.Function;

/**
 * Stateless shared instance. Each RxBleClient.State it receives goes through
 * RxBleWrapper.toState.
 */
final class ClientStateMapper implements Function {

    private static final ClientStateMapper INSTANCE = new ClientStateMapper();

    private ClientStateMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    public Object apply(Object state) {
        return RxBleWrapper.toState((RxBleClient.State) state);
    }
}

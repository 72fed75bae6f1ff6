/*
 * Map step that replaces an RxBleConnection with the result of its discoverServices call, with one
 * shared instance handed out by getInstance.
 */
package band.mawi.android.bluetooth.source;

import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.functions.Function;

final class ServicesDiscoverer implements Function {

    private static final ServicesDiscoverer INSTANCE = new ServicesDiscoverer();

    private ServicesDiscoverer() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    public Object apply(Object connection) {
        return ((RxBleConnection) connection).discoverServices();
    }
}

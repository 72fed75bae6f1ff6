/*
 * Serves as a flatMap step over a connection: for each RxBleConnection it enables indications on
 * the fixed UUID through RxBleWrapper.setupIndicationOn. It emits an inner Observable of raw
 * values. RxBleWrapper.setupIndication chains it with IndicationStreamMapper.
 */
package band.mawi.android.bluetooth.source;

import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.UUID;

final class IndicationSetup implements Function<RxBleConnection, ObservableSource<Observable<byte[]>>> {

    private final UUID uuid;

    private IndicationSetup(UUID uuid) {
        this.uuid = uuid;
    }

    public static Function<RxBleConnection, ObservableSource<Observable<byte[]>>> create(UUID uuid) {
        return new IndicationSetup(uuid);
    }

    @Override
    public ObservableSource<Observable<byte[]>> apply(RxBleConnection connection) {
        return RxBleWrapper.setupIndicationOn(uuid, connection);
    }
}

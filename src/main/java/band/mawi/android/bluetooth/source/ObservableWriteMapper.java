package band.mawi.android.bluetooth.source;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.UUID;

/**
 * Function bound to one wrapper and one UUID. Each observable it receives goes, with both, to
 * RxBleWrapper.streamToCharacteristics.
 */
final class ObservableWriteMapper implements Function {

    private final RxBleWrapper source;
    private final UUID uuid;

    private ObservableWriteMapper(RxBleWrapper source, UUID uuid) {
        this.source = source;
        this.uuid = uuid;
    }

    public static Function create(RxBleWrapper source, UUID uuid) {
        return new ObservableWriteMapper(source, uuid);
    }

    public Object apply(Object observable) {
        return RxBleWrapper.streamToCharacteristics(this.source, this.uuid, (Observable) observable);
    }
}

package band.mawi.android.bluetooth.source;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.UUID;

/**
 * Function bound to one wrapper and one UUID. Each observable it receives is passed, with both, to
 * RxBleWrapper.sourceToCharacteristics.
 */
final class ObservableUuidMapper implements Function {

    private final RxBleWrapper source;
    private final UUID uuid;

    private ObservableUuidMapper(RxBleWrapper source, UUID uuid) {
        this.source = source;
        this.uuid = uuid;
    }

    public static Function create(RxBleWrapper source, UUID uuid) {
        return new ObservableUuidMapper(source, uuid);
    }

    public Object apply(Object observable) {
        return RxBleWrapper.sourceToCharacteristics(this.source, this.uuid, (Observable) observable);
    }
}

package band.mawi.android.bluetooth.source;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.UUID;

/**
 * Function bound to one wrapper and one UUID. Each observable it receives is passed, with both, to
 * RxBleWrapper.sourceToCharacteristics.
 */
final class IndicationStreamMapper implements Function {

    private final RxBleWrapper wrapper;
    private final UUID uuid;

    private IndicationStreamMapper(RxBleWrapper wrapper, UUID uuid) {
        this.wrapper = wrapper;
        this.uuid = uuid;
    }

    public static Function create(RxBleWrapper wrapper, UUID uuid) {
        return new IndicationStreamMapper(wrapper, uuid);
    }

    public Object apply(Object observable) {
        return RxBleWrapper.sourceToCharacteristics(this.wrapper, this.uuid, (Observable) observable);
    }
}

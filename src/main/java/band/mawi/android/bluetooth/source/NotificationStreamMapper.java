package band.mawi.android.bluetooth.source;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.UUID;

/**
 * Function bound to one wrapper and one UUID. Each observable it receives goes, with both, to
 * RxBleWrapper.streamToCharacteristics.
 */
final class NotificationStreamMapper implements Function {

    private final RxBleWrapper wrapper;
    private final UUID uuid;

    private NotificationStreamMapper(RxBleWrapper wrapper, UUID uuid) {
        this.wrapper = wrapper;
        this.uuid = uuid;
    }

    public static Function create(RxBleWrapper wrapper, UUID uuid) {
        return new NotificationStreamMapper(wrapper, uuid);
    }

    public Object apply(Object observable) {
        return RxBleWrapper.streamToCharacteristics(this.wrapper, this.uuid, (Observable) observable);
    }
}

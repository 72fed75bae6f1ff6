package band.mawi.android.bluetooth.source;

import com.polidea.rxandroidble2.RxBleDeviceServices;

import io.reactivex.functions.Consumer;

/**
 * Consumer that passes each discovered RxBleDeviceServices to RxBleWrapper.onServicesDiscovered,
 * together with the wrapper it was created for.
 */
final class ServicesConsumer implements Consumer {

    private final RxBleWrapper wrapper;

    private ServicesConsumer(RxBleWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public static Consumer create(RxBleWrapper wrapper) {
        return new ServicesConsumer(wrapper);
    }

    public void accept(Object services) {
        RxBleWrapper.onServicesDiscovered(this.wrapper, (RxBleDeviceServices) services);
    }
}

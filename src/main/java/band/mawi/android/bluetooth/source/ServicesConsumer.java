package band.mawi.android.bluetooth.source;

import com.polidea.rxandroidble2.RxBleDeviceServices;

import io.reactivex.functions.Consumer;

/**
 * Consumer that passes each discovered RxBleDeviceServices to RxBleWrapper.onServicesDiscovered,
 * together with the wrapper it was created for.
 */
final class ServicesConsumer implements Consumer {

    private final RxBleWrapper source;

    private ServicesConsumer(RxBleWrapper source) {
        this.source = source;
    }

    public static Consumer create(RxBleWrapper source) {
        return new ServicesConsumer(source);
    }

    public void accept(Object services) {
        RxBleWrapper.onServicesDiscovered(this.source, (RxBleDeviceServices) services);
    }
}

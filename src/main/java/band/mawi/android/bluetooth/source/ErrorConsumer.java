package band.mawi.android.bluetooth.source;

import io.reactivex.functions.Consumer;

/**
 * Consumer that sends every Throwable it receives to RxBleWrapper.onConnectionError for this
 * wrapper.
 */
final class ErrorConsumer implements Consumer {

    private final RxBleWrapper wrapper;

    private ErrorConsumer(RxBleWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public static Consumer create(RxBleWrapper wrapper) {
        return new ErrorConsumer(wrapper);
    }

    public void accept(Object throwable) {
        RxBleWrapper.onConnectionError(this.wrapper, (Throwable) throwable);
    }
}

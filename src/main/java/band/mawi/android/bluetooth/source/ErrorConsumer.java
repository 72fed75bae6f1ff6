package band.mawi.android.bluetooth.source;

import io.reactivex.functions.Consumer;

/**
 * Consumer that sends every Throwable it receives to RxBleWrapper.onConnectionError for this
 * wrapper.
 */
final class ErrorConsumer implements Consumer {

    private final RxBleWrapper source;

    private ErrorConsumer(RxBleWrapper source) {
        this.source = source;
    }

    public static Consumer create(RxBleWrapper source) {
        return new ErrorConsumer(source);
    }

    public void accept(Object throwable) {
        RxBleWrapper.onConnectionError(this.source, (Throwable) throwable);
    }
}

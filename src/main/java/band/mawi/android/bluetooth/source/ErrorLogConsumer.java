/*
 * Logs each Throwable passed to it as a full stack trace at error level under the tag
 * ErrorLogConsumer. One shared, stateless instance serves every caller.
 */
package band.mawi.android.bluetooth.source;

import android.util.Log;

import io.reactivex.functions.Consumer;

final class ErrorLogConsumer implements Consumer<Throwable> {

    private static final ErrorLogConsumer INSTANCE = new ErrorLogConsumer();

    private ErrorLogConsumer() {}

    public static Consumer<Throwable> getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(final Throwable throwable) {
        Log.e("ErrorLogConsumer", Log.getStackTraceString(throwable));
    }
}

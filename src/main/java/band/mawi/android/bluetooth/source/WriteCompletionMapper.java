/*
 * Shared stateless RxJava Function that casts each item to a byte array and returns
 * RxBleWrapper.completeWrite of it. Items of any other type fail the cast.
 */
package band.mawi.android.bluetooth.source;

import io.reactivex.functions.Function;

final class WriteCompletionMapper implements Function {
    private static final WriteCompletionMapper INSTANCE = new WriteCompletionMapper();

    private WriteCompletionMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        return RxBleWrapper.completeWrite((byte[]) o);
    }
}

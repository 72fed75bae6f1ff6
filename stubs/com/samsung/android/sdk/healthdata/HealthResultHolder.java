// Stand-in for the Samsung Health Data SDK (served by no registry): called members only, a pending result, handed to its listener.
package com.samsung.android.sdk.healthdata;

public class HealthResultHolder<T> {
    public interface ResultListener<T> {
        void onResult(T result);
    }

    private final T result;

    HealthResultHolder(T result) {
        this.result = result;
    }

    public void setResultListener(ResultListener<T> listener) {
        listener.onResult(result);
    }
}

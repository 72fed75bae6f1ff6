// Stand-in for the Samsung Health Data SDK (served by no registry): called members only, told when records of a data type change.
package com.samsung.android.sdk.healthdata;

import android.os.Handler;

public abstract class HealthDataObserver {
    public HealthDataObserver(Handler handler) {
    }

    public abstract void onChange(String dataTypeName);

    public static void addObserver(HealthDataStore store, String dataTypeName, HealthDataObserver observer) {
        SamsungHealthApp.observers.add(new Object[]{dataTypeName, observer});
    }
}

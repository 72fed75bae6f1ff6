// Stand-in for the Samsung Health Data SDK (served by no registry): called members only, the connection to the app.
package com.samsung.android.sdk.healthdata;

import android.content.Context;

public class HealthDataStore {
    public interface ConnectionListener {
        void onConnected();

        void onConnectionFailed(HealthConnectionErrorResult error);

        void onDisconnected();
    }

    private final ConnectionListener listener;

    public HealthDataStore(Context context, ConnectionListener listener) {
        this.listener = listener;
    }

    public void connectService() {
        if (SamsungHealthApp.connectionErrorCode == 0) {
            listener.onConnected();
        } else {
            listener.onConnectionFailed(new HealthConnectionErrorResult(SamsungHealthApp.connectionErrorCode,
                    SamsungHealthApp.errorHasResolution));
        }
    }
}

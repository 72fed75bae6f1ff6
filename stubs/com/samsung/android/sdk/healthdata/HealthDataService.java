// Stand-in for the Samsung Health Data SDK (served by no registry): called members only, nothing to initialize.
package com.samsung.android.sdk.healthdata;

import android.content.Context;

public class HealthDataService {
    public void initialize(Context context) {
    }
}

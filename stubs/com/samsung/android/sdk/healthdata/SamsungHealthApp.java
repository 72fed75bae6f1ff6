// Stand-in for the Samsung Health Data SDK (served by no registry): called members only, backed by
// this in-memory stand-in for the Samsung Health app on the phone. The host's side (a test, an example) sets how
// the app answers and adds its records; the SDK classes beside it read them.
package com.samsung.android.sdk.healthdata;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SamsungHealthApp {
    /** 0 connects; any other code fails the connection with that code. */
    public static int connectionErrorCode = 0;
    public static boolean errorHasResolution = true;
    /** Data types the user has allowed this app to read. */
    public static final Set<String> allowedReadTypes = new HashSet<>();
    /** How the user answers a permission request. */
    public static boolean userAllows = false;

    static final List<HealthData> records = new ArrayList<>();
    static final List<Object[]> observers = new ArrayList<>();

    private SamsungHealthApp() {
    }

    /** Stores a record of the data type and tells the observers of that type. */
    public static void insert(String dataType, HealthData data) {
        data.putString(HealthData.DATA_TYPE, dataType);
        records.add(data);
        for (Object[] observer : new ArrayList<>(observers)) {
            if (dataType.equals(observer[0])) {
                ((HealthDataObserver) observer[1]).onChange(dataType);
            }
        }
    }

    public static void reset() {
        connectionErrorCode = 0;
        errorHasResolution = true;
        allowedReadTypes.clear();
        userAllows = false;
        records.clear();
        observers.clear();
    }
}

// Stand-in for the Samsung Health Data SDK (served by no registry): called members only, the names of the step count data.
package com.samsung.android.sdk.healthdata;

public class HealthConstants {
    public interface StepCount {
        String HEALTH_DATA_TYPE = "com.samsung.health.step_count";
        String COUNT = "count";
        String START_TIME = "start_time";
        String TIME_OFFSET = "time_offset";
    }
}

/*
 * Holds fixed integer defaults for a user profile, a daily step goal and the allowed range of fit
 * record batch sizes.
 */
package band.mawi.android.bluetooth.helpers;

public class DefaultConfig {
    public static final int DEFAULT_AGE = 30;
    public static final int DEFAULT_AVERAGE_STEP_LENGTH = 72;
    public static final int DEFAULT_MALE_AVERAGE_STEP_LENGTH = 76;
    public static final int DEFAULT_FEMALE_AVERAGE_STEP_LENGHT = 67;
    public static final int DEFAULT_HEIGHT = 170;
    public static final int DEFAULT_WEIGHT = 70;
    public static final int DEF_DAILY_STEPS_GOAL = 8000;
    /**
     * Lower and upper batch-size limits; nothing in this class clamps any value to them.
     */
    public static final int MIN_FIT_RECORDS_BATCH_SIZE = 1;
    public static final int MAX_FIT_RECORDS_BATCH_SIZE = 15;
}

/*
 * Three sex values, matching DefaultConfig's separate male and female step-length defaults.
 */
package band.mawi.android.bluetooth.model.fit;

public enum Sex {
    OTHER,
    MALE,
    FEMALE
}

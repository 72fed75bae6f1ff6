/*
 * Lists which hand the band is worn on: right or left.
 */
package band.mawi.android.bluetooth.model;

public enum BandLocation {
    RIGHT_HAND,
    LEFT_HAND
}

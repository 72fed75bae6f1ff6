/*
 * Lists the conditions that can block Bluetooth use, plus a READY value.
 */
package band.mawi.android.bluetooth.model;

public enum State {
    BLUETOOTH_NOT_AVAILABLE,
    LOCATION_PERMISSION_NOT_GRANTED,
    BLUETOOTH_NOT_ENABLED,
    LOCATION_SERVICES_NOT_ENABLED,
    READY
}

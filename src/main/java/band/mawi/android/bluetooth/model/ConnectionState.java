/*
 * Connection lifecycle states. A requested disconnect reports CONNECTED, DISCONNECTING, then
 * DISCONNECTED.
 */
package band.mawi.android.bluetooth.model;

public enum ConnectionState {
    CONNECTED,
    CONNECTING,
    DISCONNECTING,
    DISCONNECTED
}

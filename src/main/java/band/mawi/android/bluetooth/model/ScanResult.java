/*
 * Pairs an Android BluetoothDevice from a scan with its RSSI and a nanosecond timestamp, all
 * mutable through setters.
 */
package band.mawi.android.bluetooth.model;

import android.bluetooth.BluetoothDevice;

public class ScanResult {
    private BluetoothDevice bluetoothDevice;
    private int rssi;
    private long timestampNanos;

    /**
     * Keeps the device reference as passed, so it is shared with the caller rather than copied.
     */
    public ScanResult(BluetoothDevice bluetoothDevice, int rssi, long timestampNanos) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
        this.timestampNanos = timestampNanos;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public int getRssi() {
        return rssi;
    }

    public long getTimestampNanos() {
        return timestampNanos;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setTimestampNanos(long timestampNanos) {
        this.timestampNanos = timestampNanos;
    }

    @Override
    public String toString() {
        // Builds a debug string from the three fields; the device part uses the device's own
        // toString, and a null device prints as null.
        return "ScanResult{" +
                "bluetoothDevice=" + bluetoothDevice +
                ", rssi=" + rssi +
                ", timestampNanos=" + timestampNanos +
                '}';
    }
}

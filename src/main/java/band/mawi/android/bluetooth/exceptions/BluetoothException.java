/*
 * Checked exception for Bluetooth failures, created with or without a message.
 */
package band.mawi.android.bluetooth.exceptions;

public class BluetoothException extends Exception{
    public BluetoothException() {
        super();
    }

    public BluetoothException(String string){
        super(string);
    }
}

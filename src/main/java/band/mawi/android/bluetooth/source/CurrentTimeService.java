/*
 * Runs a local GATT server that offers the phone's clock to connected devices as a Current Time
 * service. The static block builds the service definition once per process. startService opens the
 * server through BluetoothManager, adds that service and hands the server to a read callback. On
 * each read, the callback encodes the current Calendar with TimeBytes. The server handle is
 * static, so all instances start and stop the same server, and each step is reported to the
 * optional listener.
 */
package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import band.mawi.android.bluetooth.repository.TimeService;
import band.mawi.android.bluetooth.repository.TimeServiceActionListener;

import java.util.Calendar;

/**
 * Hosts the BLE Current Time Service on a local GATT server.
 */
class CurrentTimeService implements TimeService {

    /**
     * Both fields are static: the service holds the two characteristic definitions for every
     * instance, and a null gattServer means no server is open.
     */
    private static BluetoothGattService service;
    private static BluetoothGattServer gattServer;
    private Context context;
    private TimeServiceActionListener listener;

    static {
        service = new BluetoothGattService(
                BluetoothUuids.CurrentTimeUuids.currentTimeService,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);

        // Readable and notifiable; the local time characteristic below is readable only.
        BluetoothGattCharacteristic currentTimeCharacteristic =
                new BluetoothGattCharacteristic(
                        BluetoothUuids.CurrentTimeUuids.currentTimeCharacteristic,
                        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ);

        BluetoothGattCharacteristic localTimeCharacteristic =
                new BluetoothGattCharacteristic(
                        BluetoothUuids.CurrentTimeUuids.localTimeInfoCharacteristic,
                        BluetoothGattCharacteristic.PROPERTY_READ,
                        BluetoothGattCharacteristic.PERMISSION_READ);

        service.addCharacteristic(currentTimeCharacteristic);
        service.addCharacteristic(localTimeCharacteristic);
    }

    CurrentTimeService(Context context) {
        this.context = context;
    }

    @Override
    public void setOnTimeServiceActionListener(TimeServiceActionListener listener) {
        this.listener = listener;
    }

    private void stopGattServer() {
        // The stop event fires even when no server was open. Closing and then clearing the handle
        // lets a later start open a fresh server.
        if (listener != null) listener.onGattServerStop();
        if (gattServer != null) {
            gattServer.close();
            gattServer = null;
        }
    }

    @Override
    public void startService() {
        startGattServer(this.context);
    }

    @Override
    public void stopService() {
        stopGattServer();
    }

    /**
     * Returns false when openGattServer returned null or opening threw; a half-opened server is
     * closed. It returns true when a server was already open.
     */
    private boolean startGattServer(Context context) {
        // This fires before the check, so the start event comes ahead of any failure or
        // already-started event.
        if (listener != null) listener.onGattServerStart();
        if (gattServer == null) {
            try {
                BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                CurrentTimeServerCallback callback = new CurrentTimeServerCallback();
                // If getSystemService returns null, the call throws here and ends in the catch
                // below; a null result from openGattServer is handled next.
                gattServer = manager.openGattServer(context, callback);
                if (gattServer == null) {
                    if (listener != null) listener.onGattServerStartFailure();
                    return false;
                }
                gattServer.addService(service);
                // The callback needs the server to send responses, but it is created before
                // openGattServer returns the server, so the server is set afterwards.
                callback.setServer(gattServer);
            } catch (Exception e) {
                e.printStackTrace();
                if (gattServer != null) gattServer.close();
                gattServer = null;
                if (listener != null) listener.onGattServerStartFailure();
                return false;
            }
        } else {
            // The open server is left as it is, and the method still returns true.
            if (listener != null) listener.onGattServerAlreadyStarted();
        }
        return true;
    }

    private class CurrentTimeServerCallback extends BluetoothGattServerCallback {

        private BluetoothGattServer server = null;

        void setServer(BluetoothGattServer server) {
            this.server = server;
        }

        @Override
        public void onCharacteristicReadRequest(final BluetoothDevice device,
                                                final int requestId,
                                                final int offset,
                                                final BluetoothGattCharacteristic characteristic) {
            // Requests are told apart by characteristic UUID. The offset argument is not used, so
            // each answer is the whole value at offset 0.
            if (BluetoothUuids.CurrentTimeUuids.currentTimeCharacteristic.equals(characteristic.getUuid())) {
                if (listener != null) listener.onCurrentTimeRequest();
                Calendar calendar = Calendar.getInstance();
                // Encodes the current time as ten bytes, with ADJUST_NONE as the adjust reason.
                byte[] currentTime = TimeBytes.encodeCurrentTime(calendar, TimeBytes.ADJUST_NONE);
                server.sendResponse(device, requestId,
                        BluetoothGatt.GATT_SUCCESS, 0, currentTime);
            } else if (BluetoothUuids.CurrentTimeUuids.localTimeInfoCharacteristic.equals(characteristic.getUuid())) {
                if (listener != null) listener.onLocalTimeInfoRequest();
                Calendar calendar = Calendar.getInstance();
                // Two bytes: the zone offset and the DST offset, each counted in 15-minute units.
                byte[] localTime = TimeBytes.encodeLocalTimeInfo(calendar);
                server.sendResponse(device, requestId,
                        BluetoothGatt.GATT_SUCCESS, 0, localTime);
            } else {
                // Invalid characteristic
                if (listener != null) listener.onInvalidRequest();
                // Any other UUID gets GATT_FAILURE with no value.
                server.sendResponse(device, requestId,
                        BluetoothGatt.GATT_FAILURE, 0, null);
            }
        }
    }
}

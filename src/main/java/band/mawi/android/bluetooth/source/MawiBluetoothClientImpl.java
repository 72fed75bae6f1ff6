/*
 * Holds one Bluetooth wrapper and the service objects built on it, and forwards connection, state,
 * scan and listener calls to that wrapper. The nested Builder fills every field in configure. The
 * device manager and the motion, ECG and fit services all receive the same RxBleWrapper, while the
 * time service and the firmware updater are built from the Context alone. build must follow
 * configure, because a client built without it has every field null.
 */
package band.mawi.android.bluetooth.source;

import android.content.Context;

import androidx.annotation.Nullable;

import band.mawi.android.bluetooth.model.ConnectionState;
import band.mawi.android.bluetooth.model.ScanResult;
import band.mawi.android.bluetooth.model.State;
import band.mawi.android.bluetooth.repository.BluetoothWrapper;
import band.mawi.android.bluetooth.repository.ConnectivityListener;
import band.mawi.android.bluetooth.repository.DeviceManager;
import band.mawi.android.bluetooth.repository.ECGService;
import band.mawi.android.bluetooth.repository.FitService;
import band.mawi.android.bluetooth.repository.MotionService;
import band.mawi.android.bluetooth.repository.TimeService;
import band.mawi.android.bluetooth.repository.UpdateFirmwareService;

import io.reactivex.Observable;

class MawiBluetoothClientImpl extends MawiBluetoothClient {
    /**
     * The same object is passed to the device manager and the motion, ECG and fit services, so all
     * of them talk to the band through it.
     */
    private BluetoothWrapper bluetoothWrapper;

    private DeviceManager deviceManager;
    private TimeService timeService;
    private UpdateFirmwareService updateFirmwareService;
    private MotionService motionService;
    private ECGService ecgService;
    private FitService fitService;

    @Override
    public DeviceManager deviceManager() {
        return deviceManager;
    }

    @Override
    public void connect(String address) {
        // connect, disconnect and setConnectivityListener do nothing while the wrapper is null,
        // whereas the observe and scan methods below have no such check and need configure to have
        // run.
        if (bluetoothWrapper != null)
            bluetoothWrapper.connect(address);
    }

    @Override
    public void disconnect() {
        if (bluetoothWrapper != null)
            bluetoothWrapper.disconnect();
    }

    @Override
    public Observable<ConnectionState> observeConnectionChanges() {
        // Returned straight from the wrapper; this class adds no mapping or caching.
        return bluetoothWrapper.observeConnectionStates();
    }

    @Override
    public Observable<State> observeStateChanges() {
        return bluetoothWrapper.observeStateChanges();
    }

    @Override
    public Observable<ScanResult> scanDevices() {
        return bluetoothWrapper.scanDevices();
    }

    @Override
    public void setConnectivityListener(ConnectivityListener listener) {
        if (bluetoothWrapper!= null)
            bluetoothWrapper.setConnectivityListener(listener);
    }

    @Nullable
    @Override
    public TimeService timeService() {
        return timeService;
    }

    @Override
    public UpdateFirmwareService updateFirmwareService() {
        return updateFirmwareService;
    }

    @Override
    public MotionService motionService() {
        return motionService;
    }

    @Override
    public ECGService ecgService() {
        return ecgService;
    }

    @Override
    public FitService fitService() {
        return fitService;
    }

    /**
     * The client is created empty in the constructor and filled field by field in configure, which
     * can reach the private fields because Builder is nested in the same class.
     */
    static class Builder {
        private MawiBluetoothClientImpl client;
        private Context context;

        Builder(Context context) {
            this.context = context;
            client = new MawiBluetoothClientImpl();
        }

        /**
         * Calling configure twice replaces every field with new objects, including a new wrapper
         * that the new services share.
         */
        Builder configure() {
            client.bluetoothWrapper = new RxBleWrapper(context);
            client.deviceManager = new BluetoothDeviceManager(client.bluetoothWrapper);
            // Unlike the services below, the time service and the firmware updater take only the
            // Context, not the wrapper.
            client.timeService = new CurrentTimeService(context);
            client.updateFirmwareService = new DfuFirmwareUpdater(context);
            client.motionService = new MotionServiceImpl(client.bluetoothWrapper);
            client.ecgService = new EcgServiceImpl(client.bluetoothWrapper);
            client.fitService = new FitServiceImpl(client.bluetoothWrapper);

            return this;
        }

        /**
         * Returns the same client object on every call, so repeated build calls on one Builder
         * share it.
         */
        MawiBluetoothClientImpl build() {
            return client;
        }
    }
}

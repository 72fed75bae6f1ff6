/*
 * Declares the public API an app uses for a band: connecting and disconnecting by address;
 * observing connection changes, state changes and scan results; registering a connectivity
 * listener; and getting the device manager and the time, firmware, motion, ECG and fit services.
 * initialize is how an instance is built. It returns a MawiBluetoothClientImpl whose Builder gives
 * the device manager and the motion, ECG and fit services one shared RxBleWrapper.
 */
package band.mawi.android.bluetooth.source;

import android.content.Context;

import androidx.annotation.Nullable;

import band.mawi.android.bluetooth.model.ConnectionState;
import band.mawi.android.bluetooth.model.ScanResult;
import band.mawi.android.bluetooth.model.State;
import band.mawi.android.bluetooth.repository.ConnectivityListener;
import band.mawi.android.bluetooth.repository.DeviceManager;
import band.mawi.android.bluetooth.repository.ECGService;
import band.mawi.android.bluetooth.repository.FitService;
import band.mawi.android.bluetooth.repository.MotionService;
import band.mawi.android.bluetooth.repository.TimeService;
import band.mawi.android.bluetooth.repository.UpdateFirmwareService;

import io.reactivex.Observable;

/**
 * Entry point for talking to the band over Bluetooth.
 */
public abstract class MawiBluetoothClient {

    /**
     * Each call runs the Builder again, so two calls give two clients whose wrappers and services
     * are separate objects.
     */
    public static MawiBluetoothClient initialize(Context context) {
        return new MawiBluetoothClientImpl.Builder(context)
                .configure()
                .build();
    }

    @Nullable
    public abstract DeviceManager deviceManager();

    public abstract void connect(String address);

    public abstract void disconnect();

    @Nullable
    public abstract Observable<ConnectionState> observeConnectionChanges();

    @Nullable
    public abstract Observable<State> observeStateChanges();

    @Nullable
    public abstract Observable<ScanResult> scanDevices();

    public abstract void setConnectivityListener(ConnectivityListener listener);

    @Nullable
    public abstract TimeService timeService();

    @Nullable
    public abstract UpdateFirmwareService updateFirmwareService();

    @Nullable
    public abstract MotionService motionService();

    @Nullable
    public abstract ECGService ecgService();

    @Nullable
    public abstract FitService fitService();
}

/*
 * Implements BluetoothWrapper on RxAndroidBle. It scans for matching advertisers, connects to one
 * device by MAC address and shares that one connection among reads, writes, notifications and
 * indications. connect must run first, because it sets device and connectionObservable, which the
 * per-operation methods and observeConnectionStates use. disconnect ends the link through
 * disconnectSubject and clears connectionObservable. Small Function and Consumer classes in the
 * package wrap the static helpers here for use in Rx chains. The optional ConnectivityListener is
 * told of service discovery and of connection errors.
 */
package band.mawi.android.bluetooth.source;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import band.mawi.android.bluetooth.model.ConnectionState;
import band.mawi.android.bluetooth.model.ScanResult;
import band.mawi.android.bluetooth.model.State;
import band.mawi.android.bluetooth.repository.BluetoothWrapper;
import band.mawi.android.bluetooth.repository.ConnectivityListener;

import com.jakewharton.rx.ReplayingShare;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.SingleSource;
import io.reactivex.subjects.PublishSubject;

import java.util.UUID;

class RxBleWrapper implements BluetoothWrapper {

    private String tag = RxBleWrapper.class.getSimpleName();
    private RxBleClient client;
    /**
     * Nullable; when it is null, the connected and error events are dropped.
     */
    ConnectivityListener connectivityListener;
    private RxBleDevice device;
    /**
     * Any emission ends the current connection chain through takeUntil. As a PublishSubject it
     * does not replay, so an earlier disconnect does not cut off a later connect.
     */
    private PublishSubject<Boolean> disconnectSubject = PublishSubject.create();
    /**
     * Null before connect and after disconnect; every subscriber receives the same RxBleConnection
     * for the current link.
     */
    private Observable<RxBleConnection> connectionObservable;

    RxBleWrapper(Context context) {
        client = RxBleClient.create(context);
    }

    /**
     * Builds a standalone read-only characteristic that just carries the UUID and bytes and
     * belongs to no GATT service.
     */
    static BluetoothGattCharacteristic createCharacteristic(UUID uuid, byte[] bytes) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(bytes);
        return characteristic;
    }

    /**
     * Any state other than the three named cases keeps the DISCONNECTED default; a null state
     * throws from the switch.
     */
    static ConnectionState toConnectionState(RxBleConnection.RxBleConnectionState state) {
        ConnectionState result = ConnectionState.DISCONNECTED;
        switch (state) {
            case CONNECTED:
                result = ConnectionState.CONNECTED;
                break;
            case CONNECTING:
                result = ConnectionState.CONNECTING;
                break;
            case DISCONNECTING:
                result = ConnectionState.DISCONNECTING;
                break;
            default:
                break;
        }
        return result;
    }

    static ScanResult toScanResult(com.polidea.rxandroidble2.scan.ScanResult result) {
        // Only the Android device, the RSSI and the timestamp in nanoseconds are passed on; the
        // scan record is not.
        return new ScanResult(result.getBleDevice().getBluetoothDevice(), result.getRssi(), result.getTimestampNanos());
    }

    static State toState(RxBleClient.State state) {
        // BLUETOOTH_NOT_ENABLED is the default, so that state and any unnamed one map to it.
        State result = State.BLUETOOTH_NOT_ENABLED;
        switch (state) {
            case BLUETOOTH_NOT_AVAILABLE:
                result = State.BLUETOOTH_NOT_AVAILABLE;
                break;
            case LOCATION_PERMISSION_NOT_GRANTED:
                result = State.LOCATION_PERMISSION_NOT_GRANTED;
                break;
            case LOCATION_SERVICES_NOT_ENABLED:
                result = State.LOCATION_SERVICES_NOT_ENABLED;
                break;
            case READY:
                result = State.READY;
                break;
            default:
                break;
        }
        return result;
    }

    private ScanSettings buildScanSettings() {
        // Low-latency mode scans most often, trading battery use for faster discovery.
        return new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
    }

    static CompletableSource writeTo(@NonNull UUID uuid, @NonNull byte[] bytes, RxBleConnection connection) {
        // The write emits the written bytes once, and WriteCompletionMapper turns that into a
        // Completable; a write error still reaches the subscriber.
        return connection.writeCharacteristic(uuid, bytes).flatMapCompletable(WriteCompletionMapper.getInstance());
    }

    static CompletableSource completeWrite(byte[] bytes) {
        // Ignores its bytes and completes at once.
        return Completable.complete();
    }

    final Observable<BluetoothGattCharacteristic> mapToCharacteristics(@NonNull final UUID characteristicUuid,
                                                                       @NonNull final Observable<byte[]> source) {
        // Each byte array from source becomes characteristics through ByteArrayUuidMapper bound to
        // this wrapper and UUID; because this is flatMap, the inner sources may interleave.
        return source.flatMap(ByteArrayUuidMapper.create(this, characteristicUuid));
    }

    static ObservableSource<BluetoothGattCharacteristic> sourceToCharacteristics(@NonNull RxBleWrapper wrapper,
                                                                                 UUID uuid,
                                                                                 Observable<byte[]> source) {
        return wrapper.mapToCharacteristics(uuid, source);
    }

    static ObservableSource<BluetoothGattCharacteristic> bytesToCharacteristic(RxBleWrapper wrapper,
                                                                               UUID uuid,
                                                                               byte[] bytes) {
        return wrapper.toCharacteristic(uuid, bytes);
    }

    static ObservableSource<Observable<byte[]>> setupIndicationOn(@NonNull UUID uuid, RxBleConnection connection) {
        // The outer item appears once indications are enabled, and its inner Observable then emits
        // each indicated value.
        return connection.setupIndication(uuid);
    }

    static void onServicesDiscovered(RxBleWrapper wrapper, RxBleDeviceServices services) {
        ConnectivityListener listener = wrapper.connectivityListener;
        if (listener != null) {
            // Fires after service discovery rather than when the link first comes up, so the
            // listener can use characteristics right away; the services themselves are not used.
            listener.onConnected();
        }
    }

    static void onConnectionError(RxBleWrapper wrapper, Throwable error) {
        ConnectivityListener listener = wrapper.connectivityListener;
        if (listener != null) {
            listener.onConnectionError(error);
        }
    }

    private ScanFilter buildScanFilter() {
        // Only advertisers whose manufacturer-specific data under company ID 0xFFFF matches this
        // one-byte payload pass the scan.
        byte[] manufacturerData = {0x77};
        return new ScanFilter.Builder()
                .setManufacturerData(0xFFFF, manufacturerData)
                .build();
    }

    final Observable<BluetoothGattCharacteristic> toCharacteristic(@NonNull final UUID sourceUuid,
                                                                   @NonNull final byte[] source) {
        // Emits exactly one characteristic built by BytesUuidMapper, then completes.
        return Observable.just(source)
                .map(BytesUuidMapper.create(sourceUuid));
    }

    static ObservableSource<BluetoothGattCharacteristic> streamToCharacteristics(@NonNull RxBleWrapper wrapper,
                                                                                 UUID uuid,
                                                                                 Observable<byte[]> source) {
        return wrapper.mapToCharacteristics(uuid, source);
    }

    static ObservableSource<BluetoothGattCharacteristic> readBytesToCharacteristic(@NonNull RxBleWrapper wrapper,
                                                                                   UUID uuid,
                                                                                   byte[] bytes) {
        return wrapper.toCharacteristic(uuid, bytes);
    }

    static SingleSource<byte[]> readFrom(@NonNull UUID uuid, RxBleConnection connection) {
        return connection.readCharacteristic(uuid);
    }

    static ObservableSource<Observable<byte[]>> setupNotificationOn(@NonNull UUID uuid, RxBleConnection connection) {
        return connection.setupNotification(uuid);
    }

    @SuppressLint("CheckResult")
    @Override
    public void connect(@NonNull String macAddress) {
        // Each call replaces both the device and the shared connection chain.
        device = client.getBleDevice(macAddress);
        // With autoConnect off, the library connects directly instead of waiting in the background
        // for the device to appear.
        connectionObservable = device.establishConnection(false) // autoConnect is set to false
                .takeUntil(disconnectSubject)
                .compose(ReplayingShare.instance());

        // This subscription keeps the shared connection open and runs service discovery for each
        // connection. Its Disposable is not kept, so only disconnectSubject or an error ends it.
        connectionObservable.flatMapSingle(ServicesDiscoverer.getInstance())
                .subscribe(ServicesConsumer.create(this), ErrorConsumer.create(this));
    }

    @Override
    public void setConnectivityListener(@Nullable ConnectivityListener listener) {
        this.connectivityListener = listener;
    }

    @Override
    public void disconnect() {
        // takeUntil ignores the value: any emission completes the chain, which drops the shared
        // connection. Any operation after this needs a new connect.
        disconnectSubject.onNext(true);
        connectionObservable = null;
    }

    @Nullable
    @Override
    public RxBleDevice getDevice() {
        return device;
    }

    // Emits the current connection state followed by its changes
    @Nullable
    @Override
    public Observable<ConnectionState> observeConnectionStates() {
        // device is null until connect, so this needs connect to have run.
        return device.observeConnectionStateChanges()
                .startWith(device.getConnectionState())
                .map(ConnectionStateMapper.getInstance());
    }

    @Nullable
    @Override
    public Observable<State> observeStateChanges() {
        // Works before connect, because it uses only the client.
        return client.observeStateChanges()
                .startWith(client.getState())
                .map(ClientStateMapper.getInstance());
    }

    @Nullable
    @Override
    public Observable<BluetoothGattCharacteristic> readCharacteristic(@NonNull UUID characteristicUuid) {
        // Reads once per emitted connection, and CharacteristicFactory wraps the bytes. There is
        // no take(1), so the stream stays open until the connection chain ends.
        return connectionObservable.flatMapSingle(ReadUuidMapper.create(characteristicUuid))
                .flatMap(CharacteristicFactory.create(this, characteristicUuid));
    }

    @Nullable
    @Override
    public Observable<ScanResult> scanDevices() {
        // The scan runs while subscribed and stops when disposed.
        return client.scanBleDevices(
                buildScanSettings(),
                buildScanFilter()
        ).map(ScanResultMapper.getInstance());
    }

    @Nullable
    @Override
    public Observable<BluetoothGattCharacteristic> setupIndication(@NonNull UUID characteristicUuid) {
        // The first flatMap enables indications and yields the value stream;
        // IndicationStreamMapper turns each value into a characteristic. The same flow with
        // notifications is used below. Values keep arriving until the connection chain ends.
        return connectionObservable
                .flatMap(IndicationSetup.create(characteristicUuid))
                .flatMap(IndicationStreamMapper.create(this, characteristicUuid));
    }

    @Nullable
    @Override
    public Observable<BluetoothGattCharacteristic> setupNotification(@NonNull UUID characteristicUuid) {
        return connectionObservable
                .flatMap(NotificationSetup.create(characteristicUuid))
                .flatMap(NotificationStreamMapper.create(this, characteristicUuid));
    }

    @Nullable
    @Override
    public Completable writeCharacteristic(@NonNull UUID characteristicUuid, @NonNull byte[] bytes) {
        // take(1) makes the Completable end after one write instead of waiting for the connection
        // chain to complete.
        return connectionObservable.take(1).flatMapCompletable(ConnectionWriteMapper.create(characteristicUuid, bytes));
    }
}

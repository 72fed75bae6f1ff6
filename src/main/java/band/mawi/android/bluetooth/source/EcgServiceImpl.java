/*
 * Exposes the band's ECG stream, heart rate and ECG session as RxJava observables. Each method
 * asks the shared BluetoothWrapper to set up notifications on one characteristic and maps every
 * notified characteristic through a singleton mapper. The wrapper is the only state, and each call
 * goes to the wrapper again rather than reusing an earlier observable.
 */
package band.mawi.android.bluetooth.source;

import androidx.annotation.Nullable;

import band.mawi.android.bluetooth.model.heart.ECGPacket;
import band.mawi.android.bluetooth.model.heart.ECGSession;
import band.mawi.android.bluetooth.model.heart.HeartRate;
import band.mawi.android.bluetooth.repository.BluetoothWrapper;
import band.mawi.android.bluetooth.repository.ECGService;
import band.mawi.android.bluetooth.source.BluetoothUuids.CustomConfigUuids;
import band.mawi.android.bluetooth.source.BluetoothUuids.HeartRateUuids;

import io.reactivex.Observable;

class EcgServiceImpl implements ECGService {
    /**
     * Set once by the constructor and shared with the other services built by
     * MawiBluetoothClientImpl.Builder.
     */
    private BluetoothWrapper wrapper;

    EcgServiceImpl(BluetoothWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Nullable
    @Override
    public Observable<ECGPacket> observeECGStream() {
        // ECG packets and session data come from two different custom characteristics.
        return wrapper.setupNotification(CustomConfigUuids.ecgStreamCharacteristic)
                .map(EcgPacketMapper.getInstance());
    }

    @Nullable
    @Override
    public Observable<HeartRate> observeHeartRate() {
        // HeartRateMapper hands each value to HeartRateParser, which reads a flags byte and then
        // an 8-bit or 16-bit rate starting at offset 1.
        return wrapper.setupNotification(HeartRateUuids.heartRateMeasurementCharacteristic)
                .map(HeartRateMapper.getInstance());
    }

    @Nullable
    @Override
    public Observable<ECGSession> observeSession() {
        // Session values come from their own characteristic and mapper, so subscribing to sessions
        // does not set up the packet stream.
        return wrapper.setupNotification(CustomConfigUuids.ecgSessionCharacteristic)
                .map(EcgSessionMapper.getInstance());
    }

}

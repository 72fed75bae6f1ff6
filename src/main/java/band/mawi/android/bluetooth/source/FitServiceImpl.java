/*
 * Implements the fitness service over the shared BluetoothWrapper. Notifications and reads on the
 * band's fitness characteristics are mapped to models by singleton mappers, and writes send bytes
 * built by FitParser's encoders. The wrapper is the only state. Characteristics are shared in
 * pairs: progress serves both fit info methods, ack both fit state methods, status both body
 * metrics methods, and transfer both goals methods. Activity history is requested on the command
 * characteristic and answered on the response characteristic.
 */
package band.mawi.android.bluetooth.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import band.mawi.android.bluetooth.model.fit.FitBodyMetrics;
import band.mawi.android.bluetooth.model.fit.FitGoals;
import band.mawi.android.bluetooth.model.fit.FitInfo;
import band.mawi.android.bluetooth.model.fit.FitRecordHeader;
import band.mawi.android.bluetooth.model.fit.FitResponse;
import band.mawi.android.bluetooth.model.fit.FitState;
import band.mawi.android.bluetooth.repository.BluetoothWrapper;
import band.mawi.android.bluetooth.repository.FitService;
import band.mawi.android.bluetooth.source.BluetoothUuids.MawiUuids;

import io.reactivex.Completable;
import io.reactivex.Observable;

class FitServiceImpl implements FitService {

    private BluetoothWrapper wrapper;

    FitServiceImpl(BluetoothWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    @Nullable
    public Observable<FitResponse> observeActivityHistory() {
        // Each notification is decoded by FitParser.parseResponse, and any non-OK result arrives
        // with a null header and null records.
        return wrapper.setupNotification(MawiUuids.responseCharacteristic)
                .map(FitResponseMapper.getInstance());
    }

    @Override
    @Nullable
    public Observable<FitInfo> observeFitInfo() {
        // Notify and read share the progress characteristic, and their two mappers decode
        // identically through FitParser.parseInfo.
        return wrapper.setupNotification(MawiUuids.progressCharacteristic)
                .map(FitInfoNotifyMapper.getInstance());
    }

    @Override
    @Nullable
    public Observable<FitState> observeFitState() {
        return wrapper.setupNotification(MawiUuids.ackCharacteristic)
                .map(FitStateNotifyMapper.getInstance());
    }

    @Override
    @Nullable
    public Observable<FitBodyMetrics> readBodyMetrics() {
        // The read value must hold five unsigned bytes, with the first being a valid Sex ordinal.
        return wrapper.readCharacteristic(MawiUuids.statusCharacteristic)
                .map(BodyMetricsReadMapper.getInstance());
    }

    @Override
    @Nullable
    public Observable<FitInfo> readFitInfo() {
        return wrapper.readCharacteristic(MawiUuids.progressCharacteristic)
                .map(FitInfoReadMapper.getInstance());
    }

    @Override
    @Nullable
    public Observable<FitState> readFitState() {
        // FitStateReadMapper decodes 24 bytes: an 8-byte date-time followed by a 16-byte progress
        // block.
        return wrapper.readCharacteristic(MawiUuids.ackCharacteristic)
                .map(FitStateReadMapper.getInstance());
    }

    @Override
    @Nullable
    public Observable<FitGoals> readGoals() {
        return wrapper.readCharacteristic(MawiUuids.transferCharacteristic)
                .map(FitGoalsReadMapper.getInstance());
    }

    @Override
    @Nullable
    public Completable requestActivityHistory(@NonNull FitRecordHeader header) {
        // Sends the six bytes from encodeRecordHeader; the Completable is returned without being
        // subscribed, so the caller decides when the write runs.
        return wrapper.writeCharacteristic(MawiUuids.commandCharacteristic,
                FitParser.encodeRecordHeader(header));
    }

    @Override
    @Nullable
    public Completable writeBodyMetrics(@NonNull FitBodyMetrics metrics) {
        // Writes to the same status characteristic that readBodyMetrics reads, with each value cut
        // to one byte.
        return wrapper.writeCharacteristic(MawiUuids.statusCharacteristic,
                FitParser.encodeBodyMetrics(metrics));
    }

    @Override
    @Nullable
    public Completable writeGoals(@NonNull FitGoals goals) {
        // Writes the 8-byte array from encodeGoals to the transfer characteristic that readGoals
        // reads.
        return wrapper.writeCharacteristic(MawiUuids.transferCharacteristic,
                FitParser.encodeGoals(goals));
    }
}

/*
 * Gives motion packets as RxJava observables, either from notifications or from a single read, and
 * writes a new sampling configuration to the band. Packets are mapped by MotionPacketNotifyMapper
 * and MotionPacketReadMapper, and the config bytes come from MotionParser.encodeConfig. The
 * wrapper is shared with the other services built by MawiBluetoothClientImpl.Builder.
 */
package band.mawi.android.bluetooth.source;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import band.mawi.android.bluetooth.model.motion.MotionConfig;
import band.mawi.android.bluetooth.model.motion.MotionPacket;
import band.mawi.android.bluetooth.repository.BluetoothWrapper;
import band.mawi.android.bluetooth.repository.MotionService;
import band.mawi.android.bluetooth.source.BluetoothUuids.SyncUuids;

import io.reactivex.Observable;

/**
 * Reads, notifications and config writes all go through the same characteristic,
 * SyncUuids.motionCharacteristic.
 */
class MotionServiceImpl implements MotionService {
    /**
     * The log tag is used only by the success log in setSamplingMode.
     */
    String tag = MotionServiceImpl.class.getSimpleName();
    private BluetoothWrapper wrapper;

    MotionServiceImpl(BluetoothWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    @Nullable
    public Observable<MotionPacket> observeMotionData() {
        // Notifications and reads use different mappers even though they work on the same
        // characteristic.
        return wrapper.setupNotification(SyncUuids.motionCharacteristic)
                .map(MotionPacketNotifyMapper.getInstance());
    }

    @Override
    @Nullable
    public Observable<MotionPacket> readMotionData() {
        return wrapper.readCharacteristic(SyncUuids.motionCharacteristic)
                .map(MotionPacketReadMapper.getInstance());
    }

    @Override
    @SuppressLint("CheckResult")
    public void setSamplingMode(@NonNull MotionConfig config) {
        // Unlike the fit service writes, this subscribes on its own and returns nothing: the
        // caller cannot wait for the write, success is only logged, and errors go to
        // ErrorLogConsumer.
        wrapper.writeCharacteristic(SyncUuids.motionCharacteristic,
                MotionParser.encodeConfig(config)).subscribe(
                () -> Log.d(tag, "WRITE_CONFIG"), ErrorLogConsumer.getInstance());
    }
}

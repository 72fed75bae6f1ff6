/*
 * Converts a characteristic into a MotionPacket through MotionParser.parse, the same body as
 * MotionPacketNotifyMapper, and has one stateless shared instance. Any BluetoothException from the
 * parser escapes apply and becomes the error that terminates the surrounding Rx chain.
 */
package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import band.mawi.android.bluetooth.exceptions.BluetoothException;
import band.mawi.android.bluetooth.model.motion.MotionPacket;

import io.reactivex.functions.Function;

/**
 * Parses an incoming GATT characteristic into a MotionPacket.
 */
final class MotionPacketReadMapper implements Function<BluetoothGattCharacteristic, MotionPacket> {

    private static final MotionPacketReadMapper INSTANCE = new MotionPacketReadMapper();

    private MotionPacketReadMapper() {}

    public static Function<BluetoothGattCharacteristic, MotionPacket> getInstance() {
        return INSTANCE;
    }

    @Override
    public MotionPacket apply(final BluetoothGattCharacteristic characteristic) throws BluetoothException {
        return MotionParser.parse(characteristic);
    }
}

/*
 * Declares motion access: setSamplingMode applies a MotionConfig with no result, while one-off
 * reads and ongoing observation return nullable streams of MotionPacket.
 */
package band.mawi.android.bluetooth.repository;

import androidx.annotation.Nullable;

import band.mawi.android.bluetooth.model.motion.MotionConfig;
import band.mawi.android.bluetooth.model.motion.MotionPacket;

import io.reactivex.Observable;

public interface MotionService {

  void setSamplingMode(MotionConfig motionConfig);

  @Nullable Observable<MotionPacket> readMotionData();

  @Nullable Observable<MotionPacket> observeMotionData();

}

/*
 * Declares ECG streams for session state, heart rate and raw ECG packets, each a nullable
 * Observable that callers must null-check before subscribing.
 */
package band.mawi.android.bluetooth.repository;

import androidx.annotation.Nullable;

import band.mawi.android.bluetooth.model.heart.ECGPacket;
import band.mawi.android.bluetooth.model.heart.ECGSession;
import band.mawi.android.bluetooth.model.heart.HeartRate;

import io.reactivex.Observable;

public interface ECGService {

  @Nullable Observable<ECGSession> observeSession();

  @Nullable Observable<HeartRate> observeHeartRate();

  @Nullable Observable<ECGPacket> observeECGStream();

}

/*
 * Declares the Bluetooth connection layer: connect and disconnect by device address, scan for
 * devices, read, write, notify or indicate on characteristics by UUID, and stream connection and
 * state changes. Every method returning a stream or Completable is marked nullable, so callers
 * must check for null before subscribing.
 */
package band.mawi.android.bluetooth.repository;

import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.Nullable;

import band.mawi.android.bluetooth.model.ConnectionState;
import band.mawi.android.bluetooth.model.ScanResult;
import band.mawi.android.bluetooth.model.State;

import com.polidea.rxandroidble2.RxBleDevice;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.UUID;

public interface BluetoothWrapper {

  void connect(String deviceAddress);

  void disconnect();


  @Nullable RxBleDevice getDevice();

  @Nullable Observable<BluetoothGattCharacteristic> readCharacteristic(UUID characteristicUuid);

  @Nullable Observable<ScanResult> scanDevices();

  void setConnectivityListener(@Nullable ConnectivityListener listener);

  @Nullable Observable<BluetoothGattCharacteristic> setupIndication(UUID characteristicUuid);

  @Nullable Observable<BluetoothGattCharacteristic> setupNotification(UUID characteristicUuid);

  /**
   * A Completable carries no value, so a write reports only completion or error.
   */
  @Nullable Completable writeCharacteristic(UUID characteristicUuid, byte[] bytes);

  @Nullable Observable<ConnectionState> observeConnectionStates();
  @Nullable Observable<State> observeStateChanges();

}

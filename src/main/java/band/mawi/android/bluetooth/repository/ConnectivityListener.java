/*
 * Callback for connection results; the error callback may receive a null throwable.
 */
package band.mawi.android.bluetooth.repository;

import androidx.annotation.Nullable;

public interface ConnectivityListener {

  void onConnected();

  void onConnectionError(@Nullable Throwable throwable);
}

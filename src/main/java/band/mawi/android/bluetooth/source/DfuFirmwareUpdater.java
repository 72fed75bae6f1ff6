/*
 * Starts a Nordic DFU firmware update for one device and relays the DFU library's progress events
 * to an app listener. registerProgressListener subscribes the inner adapter through
 * DfuServiceListenerHelper. startService builds a DfuServiceInitiator with the custom
 * buttonless-DFU UUIDs and launches the given service class. The adapter forwards each event while
 * a listener is set. On abort, completion or error, the library's notification is cancelled 200 ms
 * later through NotificationCancelRunnable.
 */
package band.mawi.android.bluetooth.source;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import band.mawi.android.bluetooth.repository.UpdateFirmwareProgressListener;
import band.mawi.android.bluetooth.repository.UpdateFirmwareService;
import band.mawi.android.bluetooth.service.BaseFirmwareUpdateService;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

class DfuFirmwareUpdater implements UpdateFirmwareService {

    /**
     * Nullable. Each forward checks it, so events that arrive after unregisterProgressListener are
     * dropped.
     */
    private UpdateFirmwareProgressListener listener;

    /**
     * Supplies system services, listener registration and the service start. It is package-visible
     * so that cancelDfuNotification can read it.
     */
    Context context;

    DfuFirmwareUpdater(Context context) {
        this.context = context;
    }

    /**
     * Created with the updater, so the same object is registered and later unregistered and the
     * helper can match it on unregister.
     */
    private DfuProgressListenerAdapter dfuListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnected(String deviceAddress) {
            if (listener != null)
                listener.onDeviceConnected(deviceAddress);
        }

        @Override
        public void onDeviceConnecting(String deviceAddress) {
            if (listener != null)
                listener.onDeviceConnecting(deviceAddress);
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            if (listener != null)
                listener.onDeviceDisconnected(deviceAddress);
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            if (listener != null)
                listener.onDeviceDisconnecting(deviceAddress);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            // Only the three ending events (abort, completion and error) schedule the notification
            // cancel, and they do so before informing the listener.
            scheduleNotificationCancel();
            if (listener != null)
                listener.onUpdateAborted(deviceAddress);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            scheduleNotificationCancel();
            if (listener != null)
                listener.onUpdateCompleted(deviceAddress);
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            if (listener != null)
                listener.onProcessStarted(deviceAddress);
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            if (listener != null)
                listener.onProcessStarting(deviceAddress);
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            scheduleNotificationCancel();
            if (listener != null)
                listener.onError(deviceAddress, error, errorType, message);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            if (listener != null)
                listener.onFirmwareValidating(deviceAddress);
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed,
                                      float averageSpeed, int currentPart, int partsTotal) {
            if (listener != null)
                listener.onProgressChanged(deviceAddress, percent, speed, averageSpeed, currentPart, partsTotal);
        }
    };

    // Cancels the DFU notification shortly after the process has ended.
    private void scheduleNotificationCancel() {
        // The no-argument Handler posts to the calling thread's Looper, so this needs a thread
        // that has one; the runnable runs 200 milliseconds later.
        new Handler().postDelayed(NotificationCancelRunnable.create(this), 200);
    }

    static void cancelDfuNotification(DfuFirmwareUpdater updater) {
        // getSystemService may return null, in which case the cancel is skipped. The id used is
        // the DFU library's own notification id.
        final NotificationManager manager = (NotificationManager) updater.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(DfuBaseService.NOTIFICATION_ID);
        }
    }

    @Override
    public void unregisterProgressListener() {
        // The listener is cleared before unregistering, so no forward reaches the old listener
        // during teardown.
        listener = null;
        DfuServiceListenerHelper.unregisterProgressListener(context, dfuListener);
    }

    @Override
    public void registerProgressListener(@Nullable UpdateFirmwareProgressListener listener) {
        this.listener = listener;
        // Notification channels exist from API 26, and on those versions the DFU service's
        // notification needs its channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(context);
        }
        DfuServiceListenerHelper.registerProgressListener(context, dfuListener);
    }

    @Override
    public void startService(@NonNull Class<? extends BaseFirmwareUpdateService> serviceClass,
                             @Nullable final String deviceAddress,
                             @Nullable final Uri fileUri,
                             @NonNull final String filePath) {
        // deviceAddress may be null and is passed through as given. Every update uses the custom
        // UUIDs, the fixed device name, keepBond false and force DFU.
        final DfuServiceInitiator starter = new DfuServiceInitiator(deviceAddress)
                .setCustomUuidsForButtonlessDfuWithBondSharing
                        (BluetoothUuids.DfuUuids.buttonlessDfuService, BluetoothUuids.DfuUuids.buttonlessDfuCharacteristic)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                .setDeviceName("MawiDfu")
                .setKeepBond(false);

        starter.setForceDfu(true);

        // An empty path passes null, so the zip is named by the Uri alone; otherwise both the path
        // and the Uri are passed.
        if(! filePath.isEmpty())
            starter.setZip(fileUri, filePath);
        else starter.setZip(fileUri, null);

        // Progress reaches the app listener only if registerProgressListener has run, because that
        // is where dfuListener is registered.
        starter.start(context, serviceClass);
    }
}

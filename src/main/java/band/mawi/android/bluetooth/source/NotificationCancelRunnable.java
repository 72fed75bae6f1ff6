/*
 * Cancels the DFU notification through DfuFirmwareUpdater.cancelDfuNotification when run.
 * DfuFirmwareUpdater posts it with a delay, and it keeps the updater reachable until then.
 */
package band.mawi.android.bluetooth.source;

final class NotificationCancelRunnable implements Runnable {

    private final DfuFirmwareUpdater updater;

    private NotificationCancelRunnable(final DfuFirmwareUpdater updater) {
        this.updater = updater;
    }

    public static Runnable create(final DfuFirmwareUpdater updater) {
        return new NotificationCancelRunnable(updater);
    }

    @Override
    public void run() {
        DfuFirmwareUpdater.cancelDfuNotification(updater);
    }
}

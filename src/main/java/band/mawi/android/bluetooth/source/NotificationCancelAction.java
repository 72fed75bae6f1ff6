package band.mawi.android.bluetooth.source;

import io.reactivex.functions.Action;

/**
 * Holds the service so the cancel call runs against it when the Rx chain triggers this action.
 */
final class NotificationCancelAction implements Action {

    private final MotionServiceImpl owner;

    private NotificationCancelAction(final MotionServiceImpl service) {
        this.owner = service;
    }

    public static Action create(final MotionServiceImpl service) {
        return new NotificationCancelAction(service);
    }

    @Override
    public void run() {
        MotionServiceImpl.cancelCsvNotification(owner);
    }
}

package band.mawi.android.bluetooth.service;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Base service for updating the firmware of the band, built on
 * no.nordicsemi.android.dfu.DfuBaseService.
 */
public abstract class BaseFirmwareUpdateService extends DfuBaseService {

    /**
     * Returning false keeps DfuBaseService's debug logging off for every subclass of this service.
     */
    @Override
    protected boolean isDebug() {
        return false;
    }
}

/*
 * Supplies one shared Function, used by RxBleWrapper.scanDevices, that converts each RxAndroidBle
 * scan result into the package's model ScanResult through RxBleWrapper.toScanResult.
 */
package band.mawi.android.bluetooth.source;

import io.reactivex.functions.Function;

/**
 * Maps the RxAndroid BLE scan result objects to our scan result object.
 */
final class ScanResultMapper implements Function<com.polidea.rxandroidble2.scan.ScanResult,
        band.mawi.android.bluetooth.model.ScanResult> {

    private static final ScanResultMapper INSTANCE = new ScanResultMapper();

    private ScanResultMapper() {}

    public static Function<com.polidea.rxandroidble2.scan.ScanResult,
            band.mawi.android.bluetooth.model.ScanResult> getInstance() {
        return INSTANCE;
    }

    @Override
    public band.mawi.android.bluetooth.model.ScanResult apply(com.polidea.rxandroidble2.scan.ScanResult source) {
        return RxBleWrapper.toScanResult(source);
    }
}

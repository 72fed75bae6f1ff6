/*
 * Collects, in nested holder classes grouped by GATT service, the fixed service and characteristic
 * UUIDs that the Bluetooth code in this package looks up. UUIDs ending in
 * -0000-1000-8000-00805f9b34fb are 16-bit assigned numbers expanded on the standard Bluetooth base
 * UUID. The others are 128-bit vendor values. Callers read these values at each use, so changing
 * one here changes every lookup that uses it.
 */
package band.mawi.android.bluetooth.source;

import java.util.UUID;

class BluetoothUuids {

  /**
   * CurrentTimeService serves these two characteristics from a local GATT server rather than
   * reading them, and it answers read requests by matching their UUIDs, so the two must stay
   * distinct. Only this group's fields are final.
   */
  static class CurrentTimeUuids {
    static final UUID currentTimeService = UUID.fromString("00001805-0000-1000-8000-00805f9b34fb");
    static final UUID currentTimeCharacteristic = UUID.fromString("00002A2B-0000-1000-8000-00805f9b34fb");
    static final UUID localTimeInfoCharacteristic = UUID.fromString("00002A0F-0000-1000-8000-00805f9b34fb");
  }

  /**
   * All seven share one 128-bit base and differ only in the first segment: the service is ...0001
   * and the characteristics run from ...0010 to ...0034.
   */
  static class MawiUuids {
    static UUID service = UUID.fromString("f7530001-b114-11e8-96f8-529269fb1459");
    static UUID commandCharacteristic = UUID.fromString("f7530010-b114-11e8-96f8-529269fb1459");
    static UUID responseCharacteristic = UUID.fromString("f7530011-b114-11e8-96f8-529269fb1459");
    static UUID statusCharacteristic = UUID.fromString("f7530031-b114-11e8-96f8-529269fb1459");
    static UUID transferCharacteristic = UUID.fromString("f7530032-b114-11e8-96f8-529269fb1459");
    static UUID ackCharacteristic = UUID.fromString("f7530033-b114-11e8-96f8-529269fb1459");
    static UUID progressCharacteristic = UUID.fromString("f7530034-b114-11e8-96f8-529269fb1459");
  }

  /**
   * DfuFirmwareUpdater passes this service and characteristic pair to the DFU initiator as its
   * custom buttonless-DFU UUIDs.
   */
  static class DfuUuids {
    static UUID buttonlessDfuService = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
    static UUID buttonlessDfuCharacteristic = UUID.fromString("8ec90004-f315-4f60-9fb8-838830daea50");
  }

  static class HeartRateUuids {
    static UUID heartRateService = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    static UUID heartRateMeasurementCharacteristic = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
  }

  static class CustomConfigUuids {
    static UUID service = UUID.fromString("f4380001-7acc-4023-9da3-9a710e18a53b");
    static UUID ecgSessionCharacteristic = UUID.fromString("f4380002-7acc-4023-9da3-9a710e18a53b");
    static UUID ecgStreamCharacteristic = UUID.fromString("f4380003-7acc-4023-9da3-9a710e18a53b");
    static UUID bandLocationCharacteristic = UUID.fromString("f4380004-7acc-4023-9da3-9a710e18a53b");
  }

  static class DeviceInfoUuids {
    static UUID deviceInfoService = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    static UUID deviceNameCharacteristic = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
    static UUID manufacturerNameCharacteristic = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    static UUID modelNumberCharacteristic = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    static UUID hardwareRevisionCharacteristic = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    static UUID firmwareRevisionCharacteristic = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    static UUID systemIdCharacteristic = UUID.fromString("00002a23-0000-1000-8000-00805f9b34fb");
    static UUID pnpIdCharacteristic = UUID.fromString("00002a50-0000-1000-8000-00805f9b34fb");
  }

  static class BatteryUuids {
    static UUID batteryService = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    static UUID batteryLevelCharacteristic = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
  }

  /**
   * The lettered names do not follow the numeric order of the UUIDs; characteristicC ends in 0004
   * and characteristicD in 0003, so match these by value, not by letter.
   */
  static class SyncUuids {
    static UUID service = UUID.fromString("6bca0001-7acc-4023-9da3-9a710e18a53b");
    static UUID motionCharacteristic = UUID.fromString("6bca0002-7acc-4023-9da3-9a710e18a53b");
    static UUID characteristicC = UUID.fromString("6bca0004-7acc-4023-9da3-9a710e18a53b");
    static UUID characteristicD = UUID.fromString("6bca0003-7acc-4023-9da3-9a710e18a53b");
    static UUID characteristicE = UUID.fromString("6bca0006-7acc-4023-9da3-9a710e18a53b");
    static UUID characteristicF = UUID.fromString("6bca0005-7acc-4023-9da3-9a710e18a53b");
  }
}

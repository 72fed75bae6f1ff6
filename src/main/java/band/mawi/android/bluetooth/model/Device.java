/*
 * Mutable holder for a device's identity and version strings: name, MAC address, firmware and
 * hardware revisions, model number and manufacturer.
 */
package band.mawi.android.bluetooth.model;

public class Device {
    private String name;
    private String macAddress;
    private String fwRevision;
    private String hwRevision;
    private String modelNumber;
    private String manufacturer;

    /**
     * Stores each argument as given, with no null or format checks, so any field may be null or
     * empty.
     */
    public Device(String name, String macAddress, String fwRevision, String hwRevision, String modelNumber, String manufacturer) {
        this.name = name;
        this.macAddress = macAddress;
        this.fwRevision = fwRevision;
        this.hwRevision = hwRevision;
        this.modelNumber = modelNumber;
        this.manufacturer = manufacturer;
    }

    /**
     * Each field can later be replaced through its setter, so every holder of a shared instance
     * sees the change.
     */
    public String getFwRevision() {
        return fwRevision;
    }

    public String getHwRevision() {
        return hwRevision;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getName() {
        return name;
    }

    public void setFwRevision(String fwRevision) {
        this.fwRevision = fwRevision;
    }

    public void setHwRevision(String hwRevision) {
        this.hwRevision = hwRevision;
    }

    /**
     * The address is a plain string, and no format is checked when it is replaced.
     */
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Immutable value class with equals, hashCode and toString written out over all four fields.
 */
package app.gauge;

import java.util.Objects;

/** A Bluetooth device offered in setup: paired, or found by discovery. Equal by value. */
public final class BluetoothDeviceInfo {
    public final String name;
    public final String address;
    /** Second line of the device row (the address); a blank subtitle shows no second line. */
    public final String subtitle;
    public final boolean paired;

    public BluetoothDeviceInfo(String name, String address, String subtitle, boolean paired) {
        this.name = name;
        this.address = address;
        this.subtitle = subtitle;
        this.paired = paired;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BluetoothDeviceInfo)) {
            return false;
        }
        BluetoothDeviceInfo other = (BluetoothDeviceInfo) obj;
        // Every field counts, so the same address with another name or paired flag is a different
        // value; a duplicate check by address has to compare address itself.
        return Objects.equals(name, other.name) && Objects.equals(address, other.address)
                && Objects.equals(subtitle, other.subtitle) && paired == other.paired;
    }

    public final int hashCode() {
        // Objects.hash covers the same four fields as equals, so equal devices hash alike; a null
        // field hashes as 0.
        return Objects.hash(name, address, subtitle, paired);
    }

    public final String toString() {
        return "BluetoothDeviceInfo(name=" + name + ", address=" + address + ", subtitle=" + subtitle + ", paired=" + paired + ")";
    }
}

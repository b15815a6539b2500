/*
 * Enum of the two connection modes, each with a stored key and a shown name.
 */
package app.gauge;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** How the bridge reaches the car: an ELM327 over Bluetooth, or the built-in simulator. */
public enum ConnectionMode {
    BLUETOOTH("bluetooth", "Bluetooth"),
    TEST("test", "Test");

    public static final EnumEntries<ConnectionMode> entries = EnumEntriesKt.enumEntries(values());

    /** Value stored in the "connection_mode" preference. */
    public final String key;
    /**
     * Label shown to the user; key, not this field, is the value that gets saved.
     */
    public final String displayName;

    ConnectionMode(String key, String displayName) {
        this.key = key;
        this.displayName = displayName;
    }
}

/*
 * Enum of car makes, declared in alphabetical order of displayName; entries keeps that order.
 */
package app.gauge;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Car makes offered by the setup wizard; each owns the vehicle profiles of BrandGauges. */
public enum CarBrand {
    AUDI("Audi"),
    FORD("Ford"),
    HONDA("Honda"),
    MAZDA("Mazda"),
    MITSUBISHI("Mitsubishi"),
    RENAULT("Renault"),
    SEAT("Seat"),
    SUBARU("Subaru"),
    TOYOTA("Toyota"),
    VOLKSWAGEN("Volkswagen");

    public static final EnumEntries<CarBrand> entries = EnumEntriesKt.enumEntries(values());

    /** Name shown in the brand list and in the splash letters. */
    public final String displayName;

    /**
     * Holds only the shown name; VehicleProfile points to its CarBrand, and this enum keeps no
     * link back.
     */
    CarBrand(String displayName) {
        this.displayName = displayName;
    }
}

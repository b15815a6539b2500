/*
 * Enum of supported car models, each with a saved key, a shown name and its CarBrand; entries
 * keeps declaration order and DEFAULT names the first one.
 */
package app.gauge;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Vehicle models. GaugeRangeFactory picks thresholds and scale maxima by ordinal, so the order
 * of the constants is part of the data: profiles sharing a table there (1 and 5, 2 and 6, 7 and
 * 8, 10 and 11, 12 and 13) are alike; 9 to 13 have no turbo.
 */
public enum VehicleProfile {
    /**
     * A brand can own several models: filtering on HONDA gives S2000 then Civic Type R, and
     * filtering on SUBARU gives WRX STI then BRZ, in this order.
     */
    FORD_FOCUS_ST("ford_focus_st", "Focus ST", CarBrand.FORD),
    FORD_FIESTA_ST("ford_fiesta_st", "Fiesta ST", CarBrand.FORD),
    VOLKSWAGEN_GOLF_GTI("vw_golf_gti", "Golf GTI", CarBrand.VOLKSWAGEN),
    VOLKSWAGEN_GOLF_R("vw_golf_r", "Golf R", CarBrand.VOLKSWAGEN),
    AUDI_RS3("audi_rs3", "RS3", CarBrand.AUDI),
    RENAULT_MEGANE_RS("renault_megane_rs", "Mégane RS", CarBrand.RENAULT),
    SEAT_LEON_CUPRA("seat_leon_cupra", "Leon Cupra", CarBrand.SEAT),
    SUBARU_WRX_STI("subaru_wrx_sti", "WRX STI", CarBrand.SUBARU),
    MITSUBISHI_LANCER_EVO("mitsubishi_lancer_evo", "Lancer Evolution", CarBrand.MITSUBISHI),
    MAZDA_MX5("mazda_mx5", "MX-5", CarBrand.MAZDA),
    HONDA_S2000("honda_s2000", "S2000", CarBrand.HONDA),
    HONDA_CIVIC_TYPE_R("honda_civic_type_r", "Civic Type R", CarBrand.HONDA),
    TOYOTA_GT86("toyota_gt86", "GT86", CarBrand.TOYOTA),
    SUBARU_BRZ("subaru_brz", "BRZ", CarBrand.SUBARU);

    public static final EnumEntries<VehicleProfile> entries = EnumEntriesKt.enumEntries(values());
    /** Profile used until the user picks one in setup. */
    public static final VehicleProfile DEFAULT = FORD_FOCUS_ST;

    /** Value stored in the "vehicle_profile" preference. */
    public final String key;
    /** Model name shown in the model list. */
    public final String displayName;
    /**
     * Each profile names exactly one brand; nothing in this enum maps a brand back to its models.
     */
    public final CarBrand brand;

    /**
     * Every key here is distinct and lowercase, with words joined by underscores.
     */
    VehicleProfile(String key, String displayName, CarBrand brand) {
        this.key = key;
        this.displayName = displayName;
        this.brand = brand;
    }
}

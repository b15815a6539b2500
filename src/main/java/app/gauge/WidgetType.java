/*
 * Enum of gauge data types, each with a saved key, a short and a long French label, an accent
 * colour resource and a default scale. readValue picks the matching field of a MetricSnapshot;
 * only CONSUMPTION is computed, from two fields.
 */
package app.gauge;

import com.renrira.revwatch.R;
import com.renrira.revwatch.model.MetricSnapshot;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * The data a gauge shows. UnitOptions, GaugeFaces.faceNameFor, DefaultRanges and
 * GaugeRangeFactory switch on the ordinal, so the order of the constants is part of the data.
 * minValue and maxValue are the default scale in the base unit (the first of UnitOptions).
 */
public enum WidgetType {
    OIL_TEMP("oil_temp", "Huile", "Température d'huile", R.color.gauge_oil_temp, 40.0, 150.0),
    BOOST("boost", "Turbo", "Pression de suralimentation", R.color.gauge_boost, -20.0, 160.0),
    RPM("rpm", "Régime", "Tours moteur", R.color.gauge_rpm, 0.0, 7000.0),
    SPEED("speed", "Vitesse", "Vitesse du véhicule", R.color.gauge_speed, 0.0, 260.0),
    COOLANT_TEMP("coolant_temp", "Eau", "Température du liquide de refroidissement", R.color.gauge_coolant_temp, 40.0, 130.0),
    VOLTAGE("voltage", "Batterie", "Tension de la batterie", R.color.gauge_voltage, 10.5, 15.5),
    FUEL_LEVEL("fuel_level", "Carburant", "Niveau de carburant", R.color.gauge_fuel_level, 0.0, 100.0),
    FUEL_RATE("fuel_rate", "Débit", "Débit de carburant", R.color.gauge_fuel_rate, 0.0, 20.0),
    CONSUMPTION("consumption", "Conso", "Consommation instantanée", R.color.gauge_consumption, 0.0, 30.0);

    /**
     * Built once from values(), in declaration order, so OIL_TEMP comes first and CONSUMPTION
     * last.
     */
    public static final EnumEntries<WidgetType> entries = EnumEntriesKt.enumEntries(values());

    /** Stable id: the "widget_key" extra, the saved cell and the face tokens ($value-key). */
    public final String key;
    public final String label;
    public final String description;
    /** Colour resource id of the gauge's accent. */
    public final int accentColor;
    /**
     * Example: BOOST runs from -20.0 to 160.0, so its scale starts below zero.
     */
    public final double minValue;
    public final double maxValue;

    WidgetType(String key, String label, String description, int accentColor, double minValue, double maxValue) {
        this.key = key;
        this.label = label;
        this.description = description;
        this.accentColor = accentColor;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * This type's reading in the base unit, or null when the snapshot has none. Consumption
     * (L/100 km) is worked out from the fuel rate and the speed, and has no value below 1 km/h.
     */
    public final Double readValue(MetricSnapshot snapshot) {
        // Every case but the last returns the snapshot field as it is, null included; only
        // CONSUMPTION reaches the default branch.
        switch (this) {
            case OIL_TEMP:
                return snapshot.oilTempC;
            case BOOST:
                return snapshot.boostKpa;
            case RPM:
                return snapshot.rpm;
            case SPEED:
                return snapshot.speedKph;
            case COOLANT_TEMP:
                return snapshot.coolantTempC;
            case VOLTAGE:
                return snapshot.voltage;
            case FUEL_LEVEL:
                return snapshot.fuelLevelPct;
            case FUEL_RATE:
                return snapshot.fuelRateLph;
            default: {
                Double rate = snapshot.fuelRateLph;
                Double speed = snapshot.speedKph;
                // Speeds under 1 km/h give no value, which avoids a division by zero and the very
                // large readings that near-zero speeds would produce.
                if (rate == null || speed == null || speed < 1.0) {
                    return null;
                }
                // Example: 6 L/h at 60 km/h gives 6 × 100 / 60 = 10 L/100 km, while the same 6 L/h
                // at 1 km/h gives 600.
                return rate * 100.0 / speed;
            }
        }
    }
}

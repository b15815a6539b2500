/*
 * Enum of face shapes, each with a French pill label; entries lists them in declaration order, so
 * ALL comes first.
 */
package app.dsl;

import java.util.List;

import kotlin.enums.EnumEntriesKt;

/**
 * Capabilities of a built-in face, used as the shape filter of the face picker. ALL is the
 * filter that lets every face through; label is the text of its filter pill.
 */
public enum GaugeFeature {
    ALL("Toutes"),
    ROUND("Rondes"),
    SQUARE("Carrées"),
    MULTI("Multi"),
    TURBO("Turbo"),
    BAR("Barre"),
    TEMP("Temp.");

    /**
     * Built once from values(), so reading it does not copy the array the way each values() call
     * does.
     */
    public static final List<GaugeFeature> entries = EnumEntriesKt.enumEntries(values());

    public final String label;

    GaugeFeature(String label) {
        this.label = label;
    }
}

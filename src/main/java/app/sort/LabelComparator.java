package app.sort;

import java.util.Comparator;
import java.util.Locale;

import app.iconpack.IconPack;
import app.ui.AppInfo;

/** Orders by label, ignoring case: kind 4 compares AppInfo, any other kind IconPack. */
public final class LabelComparator implements Comparator {
    public final int kind;

    public LabelComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 4:
                return key(((AppInfo) first).label).compareTo(key(((AppInfo) second).label));
            default:
                return key(((IconPack) first).label).compareTo(key(((IconPack) second).label));
        }
    }

    private static String key(String label) {
        return label.toLowerCase(Locale.ROOT);
    }
}

package app.iconpack;

import android.graphics.drawable.Drawable;

/**
 * One installed icon pack: its label, its package (whose resources hold drawable.xml, appfilter.xml
 * and the icons) and its launcher icon.
 */
public final class IconPack {
    public final String label;
    public final String packageName;
    public final Drawable icon;

    public IconPack(String label, String packageName, Drawable icon) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
    }
}

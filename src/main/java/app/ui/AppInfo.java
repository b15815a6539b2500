/*
 * Immutable value describing one installed app: its label, package name, icon drawable and a
 * system flag. Equality and hashing cover all four fields, so two instances built from the same
 * data compare equal.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class AppInfo {

    public final String label;

    public final String packageName;

    public final Drawable icon;

    public final boolean isSystem;

    public AppInfo(String label, String packageName, Drawable icon, boolean isSystem) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
        this.isSystem = isSystem;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof AppInfo)) {
            return false;
        }
        AppInfo other = (AppInfo) object;
        // Intrinsics.areEqual compares with equals() and accepts nulls on either side.
        if (!Intrinsics.areEqual(this.label, other.label)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.packageName, other.packageName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.icon, other.icon)) {
            return false;
        }
        return this.isSystem == other.isSystem;
    }

    @Override
    public final int hashCode() {
        // Folds the four field hashes with the usual multiplier 31, in the same order equals
        // checks them, so equal instances hash alike.
        return ((this.label.hashCode() * 31 + this.packageName.hashCode()) * 31 + this.icon.hashCode()) * 31 + Boolean.hashCode(this.isSystem);
    }

    @Override
    public final String toString() {
        // Prints every field, with the icon shown through the drawable's own toString.
        return "AppInfo(label=" + this.label + ", packageName=" + this.packageName + ", icon=" + this.icon + ", isSystem=" + this.isSystem + ')';
    }
}

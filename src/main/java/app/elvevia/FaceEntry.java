/*
 * Immutable record of a face's id, display name and preset flag, with equality, hashing and text
 * all built from those three fields.
 */
package app.elvevia;

import kotlin.jvm.internal.Intrinsics;

public final class FaceEntry {
    public final String id;
    public final String name;
    public final boolean isPreset;

    public FaceEntry(String id, String name, boolean isPreset) {
        // A null id or name throws here, so equals and hashCode can read both without null checks.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        this.id = id;
        this.name = name;
        this.isPreset = isPreset;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FaceEntry)) {
            return false;
        }
        FaceEntry faceEntry = (FaceEntry) o;
        String otherId = faceEntry.id;
        if (!Intrinsics.areEqual(this.id, otherId)) {
            return false;
        }
        if (!Intrinsics.areEqual(name, faceEntry.name)) {
            return false;
        }
        return isPreset == faceEntry.isPreset;
    }

    @Override
    public final int hashCode() {
        // Computes (31 * id.hashCode() + name.hashCode()) * 31 + Boolean.hashCode(isPreset); e.g.
        // id "a" (97), name "b" (98) and preset true (1231) give (3007 + 98) * 31 + 1231 = 97486.
        int idHash = id.hashCode() * 31;
        int hash = (name.hashCode() + idHash) * 31;
        return Boolean.hashCode(isPreset) + hash;
    }

    @Override
    public final String toString() {
        return "FaceEntry(id=" + id + ", name=" + name + ", isPreset=" + isPreset + ")";
    }
}

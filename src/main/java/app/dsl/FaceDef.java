/*
 * Immutable value holder for a parsed watch-face definition: a name, author and background string,
 * plus a variable map and an ordered list of element nodes. Equality, hashing and text form are
 * all derived from these five fields together.
 */
package app.dsl;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FaceDef {
    public final String name;
    public final String author;
    public final String bg;
    public final Map<String, String> vars;
    public final List<Node> elements;

    /**
     * Only name, author and bg are null-checked; vars and elements are stored as the same
     * references, without copying.
     */
    public FaceDef(String name, String author, String bg, LinkedHashMap vars, ArrayList elements) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(author, "author");
        Intrinsics.checkNotNullParameter(bg, "bg");
        this.name = name;
        this.author = author;
        this.bg = bg;
        this.vars = vars;
        this.elements = elements;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FaceDef)) {
            return false;
        }
        FaceDef other = (FaceDef) obj;
        if (!Intrinsics.areEqual(this.name, other.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.author, other.author)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.bg, other.bg)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.vars, other.vars)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.elements, other.elements)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // This is the standard 31-multiplier chain in field order. With field hashes n, a, b, v
        // and e it gives (((n*31+a)*31+b)*31+v)*31+e.
        return this.elements.hashCode() + ((this.vars.hashCode() + ((this.bg.hashCode() + ((this.author.hashCode() + (this.name.hashCode() * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "FaceDef(name=" + this.name + ", author=" + this.author + ", bg=" + this.bg + ", vars=" + this.vars + ", elements=" + this.elements + ")";
    }
}

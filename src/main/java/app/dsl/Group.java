/*
 * Tree node for a named group block whose children, in source order, are Elements or further
 * Group, Conditional and ForLoop nodes. Equality and hashing cover the name and the whole child
 * tree.
 */
package app.dsl;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class Group extends Node {
    public final String name;
    public final List<Node> children;

    public Group(String name, ArrayList children) {
        super();
        // The name may be empty, as for a header written "group {"; only null is rejected.
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.children = children;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Group)) return false;
        Group group = (Group) obj;
        if (!Intrinsics.areEqual(this.name, group.name)) return false;
        if (!Intrinsics.areEqual(this.children, group.children)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Hash is children.hashCode() + 31 * name.hashCode(), consistent with equals.
        return this.children.hashCode() + this.name.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "Group(name=" + this.name + ", children=" + this.children + ")";
    }
}

/*
 * Tree node for an if block: the condition text exactly as written after "if", and the child nodes
 * read up to the block's closing brace. Equality and hashing cover both fields, so two blocks are
 * equal when their condition text and whole child trees match.
 */
package app.dsl;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class Conditional extends Node {
    public final String condition;
    public final List<Node> children;

    public Conditional(String condition, ArrayList children) {
        super();
        Intrinsics.checkNotNullParameter(condition, "condition");
        this.condition = condition;
        // Only condition is null-checked; the children list is stored by reference, so later
        // changes to it by the caller show through this node.
        this.children = children;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Conditional)) return false;
        Conditional conditional = (Conditional) obj;
        if (!Intrinsics.areEqual(this.condition, conditional.condition)) return false;
        if (Intrinsics.areEqual(this.children, conditional.children)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hash is children.hashCode() + 31 * condition.hashCode(), consistent with equals over the
        // same two fields.
        return this.children.hashCode() + this.condition.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "Conditional(condition=" + this.condition + ", children=" + this.children + ")";
    }
}

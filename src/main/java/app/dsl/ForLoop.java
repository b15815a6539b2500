/*
 * Tree node for a for block: loop variable, start, end and step kept as raw text exactly as the
 * parser tokenized them, plus the nodes of its body in source order. This class evaluates none of
 * the strings and does not check that they are numeric. Equality and hashing cover all five
 * fields.
 */
package app.dsl;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ForLoop extends Node {
    public final String varName;   // e.g. "$i"
    /**
     * from and to may be numbers, $ variables or parenthesised expressions, since tokenize keeps
     * "(...)" together as one token.
     */
    public final String from;
    public final String to;
    public final String step;      // "1" = default
    public final List<Node> children;

    public ForLoop(String varName, String from, String to, String step, ArrayList children) {
        super();
        Intrinsics.checkNotNullParameter(varName, "varName");
        Intrinsics.checkNotNullParameter(from, "from");
        Intrinsics.checkNotNullParameter(to, "to");
        // All four strings are null-checked; the children list is stored by reference as given.
        Intrinsics.checkNotNullParameter(step, "step");
        this.varName = varName;
        this.from = from;
        this.to = to;
        this.step = step;
        this.children = children;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ForLoop)) return false;
        ForLoop forLoop = (ForLoop) obj;
        if (!Intrinsics.areEqual(this.varName, forLoop.varName)) return false;
        // Bounds compare as text, so "1" and "1.0" count as different loops.
        if (!Intrinsics.areEqual(this.from, forLoop.from)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.to, forLoop.to)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.step, forLoop.step)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.children, forLoop.children)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Hash folds varName, from, to, step and children with factor 31 in that order, matching
        // the fields equals checks.
        return this.children.hashCode() + (this.step.hashCode() + (this.to.hashCode() + (this.from.hashCode() + this.varName.hashCode() * 31) * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        return "ForLoop(varName=" + this.varName + ", from=" + this.from + ", to=" + this.to + ", step=" + this.step + ", children=" + this.children + ")";
    }
}

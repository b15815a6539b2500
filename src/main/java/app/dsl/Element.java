/*
 * One parsed element line: the leading type word, positional args in source order, and named props
 * in insertion order. Quoted args keep their quote characters, and flag props such as bold hold
 * "true". Equality compares all three fields; the props comparison is a map comparison, so entry
 * order does not affect it.
 */
package app.dsl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import java.util.Map;

public final class Element extends Node {
    public final String type;
    public final List<String> args;
    public final Map<String, String> props;

    public Element(String type, ArrayList args, LinkedHashMap props) {
        super();
        Intrinsics.checkNotNullParameter(type, "type");
        this.type = type;
        // args and props are stored by reference; the parser hands over fresh lists and maps it
        // does not touch again.
        this.args = args;
        this.props = props;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Element)) return false;
        Element element = (Element) obj;
        if (!Intrinsics.areEqual(this.type, element.type)) return false;
        if (!Intrinsics.areEqual(this.args, element.args)) return false;
        if (!Intrinsics.areEqual(this.props, element.props)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Hash mixes as (type * 31 + args) * 31 + props, consistent with equals over the same
        // fields.
        return this.props.hashCode() + (this.args.hashCode() + this.type.hashCode() * 31) * 31;
    }

    @Override
    public final String toString() {
        return "Element(type=" + this.type + ", args=" + this.args + ", props=" + this.props + ")";
    }
}

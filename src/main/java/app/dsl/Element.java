package app.dsl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Element extends Node {
    public final String type;
    public final List args;
    /**
     * The printer writes props in insertion order, but Map equality ignores order. Two elements
     * whose props differ only in order are still equal.
     */
    public final Map props;

    public Element(String type, ArrayList args, LinkedHashMap props) {
        super();
        N1.f_2.e(type, "type");
        this.type = type;
        this.args = args;
        this.props = props;
	}

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Element)) return false;
        Element element = (Element)obj;
		String string0 = element.type;
		if(!N1.f_2.a(this.type, string0)) {
			return false;
		}
        if (!N1.f_2.a(this.args, element.args)) return false;
        if (!N1.f_2.a(this.props, element.props)) return false;
		return true;
	}

    @Override
    public final int hashCode() {
		// Hash is (type * 31 + args) * 31 + props, the same fields equals compares.
		return this.props.hashCode() + (this.args.hashCode() + this.type.hashCode() * 0x1F) * 0x1F;
	}

    @Override
    public final String toString() {
		return "Element(type=" + this.type + ", args=" + this.args + ", props=" + this.props + ")";
	}
}

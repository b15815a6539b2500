package app.dsl;

import java.util.Map;

/**
 * Mutable holder. Boxed fields can be null when unset; primitive fields default to zero.
 */
public final class StyleProps {
    public float size;
    public Double value;
    public String text;
    public String fontName;
    public String format;
    public double min;
    public double max;
    public int color;
    public Anchor anchor;
    public Float x;
    public Float y;
    public Float width;
    public Float height;
    public Map props;
}

package app.dsl;

import java.util.Map;

/**
 * Mutable holder. Boxed fields can be null when unset; primitive fields default to zero.
 */
public final class StyleProps {
    public float fraction;
    public Double value;
    public String unit;
    public String formattedValue;
    public String label;
    public double min;
    public double max;
    public int color;
    public Orientation level;
    public Float dangerLowFraction;
    public Float dangerHighFraction;
    public Float warnLowFraction;
    public Float warnHighFraction;
    public Map<String, String> extraVars;
}

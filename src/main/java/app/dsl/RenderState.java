/*
 * Bag of public fields with no methods. Nothing here checks ranges or derives one field from
 * another, so fraction, value and formattedValue agree only if the code that fills them makes them
 * agree.
 */
package app.dsl;

import java.util.Map;

/**
 * What a face is drawn from: the reading and its texts, the accent colour, the zone and the
 * threshold positions. Mutable holder. Boxed fields can be null when unset; primitive fields
 * default to zero.
 */
public final class RenderState {
    public float fraction;
    public Double value;
    public String unit;
    public String formattedValue;
    public String label;
    public double min;
    public double max;
    public int color;
    public Zone zone;
    public Float dangerLowFraction;
    public Float dangerHighFraction;
    public Float warnLowFraction;
    public Float warnHighFraction;
    public Map<String, String> extraVars;
}

/*
 * Checks two gauge rules. First, WidgetRange text written by serialize parses back to an equal
 * value, while text with an unknown widget name, a range with too few fields or a non-number field
 * parses to null. Second, Thresholds give a status for each reading, also after being converted to
 * another unit of the same widget.
 */
package app.gauge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GaugeRulesTest {

    @Test
    public void widgetRangeTextReadsBackAndJunkIsRejected() {
        // One range without limits and one with a full GaugeRange, so both forms of the text are
        // read back.
        WidgetRange plain = new WidgetRange(WidgetType.BOOST, "psi", null);
        WidgetRange withRange = new WidgetRange(WidgetType.COOLANT_TEMP, "", new GaugeRange(40.0, 130.0, 60.0, null, 105.0, 115.0));

        assertEquals(plain, WidgetRangeParser.parse(plain.serialize()));
        assertEquals(withRange, WidgetRangeParser.parse(withRange.serialize()));
        assertNull(WidgetRangeParser.parse("nope,psi"));
        assertNull(WidgetRangeParser.parse("boost,psi,1.0"));
        assertNull(WidgetRangeParser.parse("boost,psi,x,1,,,,"));
    }

    @Test
    public void statusFollowsTheLimitsInTheShownUnit() {
        Thresholds celsius = new Thresholds(60.0, null, 105.0, 115.0);
        // 194 °F is 90 °C and 240 °F is about 116 °C, so the converted limits must give the same
        // statuses the Celsius ones give for 90 and 120.
        Thresholds fahrenheit = celsius.forUnit(UnitOptions.findUnit(WidgetType.COOLANT_TEMP, "f"));

        assertEquals(Status.WARNING, celsius.statusFor(55.0));
        assertEquals(Status.NORMAL, celsius.statusFor(90.0));
        // 105 is exactly a limit and already reads WARNING, so that limit counts as reached when
        // the reading equals it.
        assertEquals(Status.WARNING, celsius.statusFor(105.0));
        assertEquals(Status.DANGER, celsius.statusFor(120.0));
        assertEquals(Status.NORMAL, fahrenheit.statusFor(194.0));
        assertEquals(Status.DANGER, fahrenheit.statusFor(240.0));
    }
}

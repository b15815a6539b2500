/*
 * Plain enum of wizard steps; getEntries returns them in declaration order.
 */
package app.elvevia;

import java.util.Arrays;
import java.util.List;

/**
 * Steps of the setup wizard in the order shown in Bluetooth mode. Test mode shows only
 * CONNECTION_TYPE, BRAND_SELECT and MODEL_SELECT.
 */
public enum SetupStep {
	CONNECTION_TYPE,
	DEVICE_SELECT,
	CONNECTION_TEST,
	BRAND_SELECT,
	MODEL_SELECT;

	public static List<SetupStep> getEntries() {
		// Arrays.asList over a fresh values() copy gives a fixed-size list, and writes to it never
		// reach the enum.
		return Arrays.asList(values());
	}
}

package elm327;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;

import app.gauge.ConnectionConfig;
import app.gauge.ConnectionMode;
import app.gauge.VehicleProfile;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Elm327StandIn;
import util.Utils;

@RunWith(RobolectricTestRunner.class)
public class Elm327DriverTest {

    private static final String MAC = "00:1D:A5:68:98:8B";
    private Elm327StandIn standIn;
    private Elm327Driver driver;

    private Elm327Driver connect(String identity) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        standIn = Elm327StandIn.pairAndPlugIn(app.getSystemService(BluetoothManager.class).getAdapter(), MAC, "OBDII", identity);
        // Freezing at 40 s keeps every reading fixed between request and assertion; there throttle
        // is 45 + 40·sin(40/6) ≈ 59.96 %, rpm ≈ 800 + 59.96·40 ≈ 3198.5, coolant min(90, 20 + 80)
        // = 90.
        standIn.freezeAt(40);
        ConnectionConfig config = new ConnectionConfig(ConnectionMode.BLUETOOTH, true, VehicleProfile.DEFAULT,
                Collections.emptyList(), MAC, true);
        TransportResult result = Utils.openTransport(app, config);
        assertTrue(String.valueOf(result), result instanceof TransportOpened);
        driver = new Elm327Driver(((TransportOpened) result).transport);
        return driver;
    }

    @After
    public void unplug() throws Exception {
        if (driver != null) {
            driver.close();
        }
        if (standIn != null) {
            standIn.unplug();
        }
    }

    /**
     * Data byte i of one PID's answer; a PID missing from the reply makes get return null, and the
     * chained call then throws, failing the test.
     */
    private static int a(Map<Integer, List<Integer>> reply, int pid, int i) {
        return reply.get(pid).get(i);
    }

    @Test
    public void initialisesThenReadsSeveralPidsInOneRequestAndTheVoltage() {
        Elm327Driver elm = connect("ELM327 v1.5");
        assertTrue(elm.initializeSafely());
        // containsAll ignores order and extra commands, so this only checks that each command was
        // sent at some point.
        assertTrue(standIn.received.containsAll(List.of("ATZ", "ATE0", "ATS0", "ATH0", "ATSP0", "ATI", "0100")));

        // Five PIDs answer as a multi-frame CAN reply without spaces; each one decodes.
        Map<Integer, List<Integer>> reply = elm.queryPids(0x0C, 0x0D, 0x05, 0x0B, 0x11);
        // rpm travels as 256·A + B in quarter revolutions, so 0.25 covers rounding; 3198.5 rpm is
        // 12794 = 0x31FA, and (256·49 + 250)/4 gives 3198.5 back.
        assertEquals(standIn.rpm(), (256 * a(reply, 0x0C, 0) + a(reply, 0x0C, 1)) / 4.0, 0.25);
        assertEquals(standIn.speedKph(), a(reply, 0x0D, 0), 0.5);
        // Coolant carries a +40 offset, so 90 °C arrives as 130 and A − 40 restores it.
        assertEquals(standIn.coolantC(), a(reply, 0x05, 0) - 40, 0.5);
        assertEquals(standIn.mapKpa(), a(reply, 0x0B, 0), 0.5);
        // Throttle is a fraction of 255; 59.96 % rounds to 153, and 153·100/255 = 60.0 stays
        // within the 0.5 tolerance.
        assertEquals(standIn.throttlePct(), a(reply, 0x11, 0) * 100 / 255.0, 0.5);

        assertEquals(standIn.voltage(), elm.readVoltage(), 0.05);
    }

    @Test
    public void multiPidDataBytesThatReadAsAHeaderAreNotTakenForOne() {
        // 4163.25 rpm is 41 0D, then speed 0D 5C (92 km/h) and coolant 05 4C (36 °C).
        String reply = "410C410D0D5C054C";
        // The text holds 41 0D twice, as rpm's data bytes before the real speed record, so taking
        // the first 410D as PID 0x0D's header would give 0x0D instead of the expected 0x5C.
        assertEquals(List.of(0x41, 0x0D), Elm327Driver.parsePidResponse(0x0C, reply));
        assertEquals(List.of(0x5C), Elm327Driver.parsePidResponse(0x0D, reply));
        assertEquals(List.of(0x4C), Elm327Driver.parsePidResponse(0x05, reply));
    }

    @Test
    public void refusesAnAdapterThatDoesNotAnswerAsAnElm() {
        Elm327Driver elm = connect("HC-05 SPP");
        assertFalse(elm.initializeSafely());
        assertFalse(standIn.received.contains("0100"));
    }
}

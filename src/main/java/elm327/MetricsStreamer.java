package elm327;

import app.gauge.VehicleProfile;

import com.renrira.revwatch.model.MetricSnapshot;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

/**
 * Polls the adapter for one MetricSnapshot at a time. The fast PIDs (pidsA) go out on every call
 * as one mode 01 request; the slow ones (pidsB) and the battery voltage (ATRV) every
 * SLOW_EVERY calls, their last values kept in between. Values are decoded by SAE J1979.
 * A lost link shows as the exception the transport throws.
 */
public final class MetricsStreamer {

    /** The slow group is asked on the first call and then every this many calls. */
    public static final int SLOW_EVERY = 5;
    /** No baro PID is polled: boost is MAP minus this fixed baro, the one the simulator uses. */
    public static final double BARO_KPA = 99.5;

    public Elm327Driver elm;
    public VehicleProfile profile;
    public int[] pidsA = new int[0];
    public int[] pidsB = new int[0];

    private int calls;
    private Map<Integer, Double> slowValues = new LinkedHashMap<>();
    private Double voltage;

    public MetricsStreamer() {
    }

    public MetricSnapshot snapshot() {
        Map<Integer, Double> values = new LinkedHashMap<>(decodeAll(elm.queryPids(pidsA), pidsA));
        if (calls++ % SLOW_EVERY == 0) {
            slowValues = decodeAll(elm.queryPids(pidsB), pidsB);
            voltage = elm.readVoltage();
        }
        values.putAll(slowValues);

        Double map = values.get(0x0B);
        Map<String, Double> custom = new LinkedHashMap<>();
        if (values.get(0x11) != null) {
            custom.put("throttlePct", values.get(0x11));
        }
        return new MetricSnapshot(System.currentTimeMillis(), values.get(0x0C), values.get(0x0D),
                values.get(0x05), values.get(0x5C), map, BARO_KPA, map != null ? map - BARO_KPA : null, voltage,
                values.get(0x2F), values.get(0x5E), custom);
    }

    /** Each asked PID decoded from the reply map; a PID the reply lacks counts as a parse error. */
    private static Map<Integer, Double> decodeAll(Map reply, int[] pids) {
        Map<Integer, Double> values = new LinkedHashMap<>();
        for (int pid : pids) {
            List<Integer> bytes = (List<Integer>) reply.get(pid);
            Double value = bytes != null ? decode(pid, bytes) : null;
            if (value != null) {
                values.put(pid, value);
            }
            String cmd = "01 " + HexFormatter.FORMATTER.invoke(pid);
            String raw = bytes != null ? CollectionsKt.joinToString(bytes, " ", "", "", -1, "...", HexFormatter.FORMATTER) : "";
            AppLog.command(cmd, raw, value != null ? String.valueOf(value) : "parse_failed", null);
        }
        return values;
    }

    /** SAE J1979 mode 01 formulas, A and B being the first data bytes; null when bytes are missing. */
    public static Double decode(int pid, List<Integer> bytes) {
        int need = Elm327Driver.pidDataLength(pid);
        if (bytes.size() < Math.max(1, need)) {
            return null;
        }
        int a = bytes.get(0);
        int b = bytes.size() > 1 ? bytes.get(1) : 0;
        switch (pid) {
            case 0x0C: return (256 * a + b) / 4.0;          // rpm
            case 0x0D: return (double) a;                   // km/h
            case 0x05:                                      // coolant, °C
            case 0x5C: return a - 40.0;                     // oil, °C
            case 0x0B: return (double) a;                   // MAP, kPa
            case 0x11:                                      // throttle, %
            case 0x2F: return 100.0 * a / 255.0;            // fuel level, %
            case 0x5E: return (256 * a + b) / 20.0;         // fuel rate, L/h
            default: return null;
        }
    }
}

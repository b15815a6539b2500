package com.renrira.revwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import app.gauge.ConnectionConfig;
import app.gauge.ConnectionMode;
import app.gauge.VehicleProfile;
import app.prefs.SettingsStore;

import com.renrira.revwatch.model.MetricSnapshot;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.Elm327StandIn;

@RunWith(RobolectricTestRunner.class)
public class ObdBridgeServiceTest {

    private static final String MAC = "00:1D:A5:68:98:8B";
    /**
     * Both lists are copy-on-write because the service's loop thread appends to them while the
     * test thread streams over them.
     */
    private final List<MetricSnapshot> snapshots = new CopyOnWriteArrayList<>();
    private final List<String> statuses = new CopyOnWriteArrayList<>();
    private Application app;
    private Elm327StandIn standIn;
    private ServiceController<ObdBridgeService> controller;
    private ObdBridgeService service;

    @Before
    public void listen() {
        app = RuntimeEnvironment.getApplication();
        // The listeners are Kotlin function types, so each Java lambda must return Unit.INSTANCE.
        ObdBridgeService._snapshotListener = s -> { snapshots.add((MetricSnapshot) s); return Unit.INSTANCE; };
        ObdBridgeService._statusListener = s -> { statuses.add((String) s); return Unit.INSTANCE; };
    }

    @After
    public void stop() throws Exception {
        // controller is null when a test has already destroyed the service itself.
        if (controller != null) {
            controller.destroy();
        }
        // A cancelled loop ends at its next suspension; wait for it so it cannot reach the next test.
        await("the loop to end", () -> service == null || service.job == null || service.job.isCompleted());
        // The listeners are static. Left set, they would feed a later test's lists.
        ObdBridgeService._snapshotListener = null;
        ObdBridgeService._statusListener = null;
        if (standIn != null) {
            standIn.unplug();
        }
    }

    private ObdBridgeService start(ConnectionMode mode) {
        SettingsStore.INSTANCE.saveDashboardConfig(app, new ConnectionConfig(mode, true, VehicleProfile.DEFAULT,
                Collections.emptyList(), MAC, true));
        if (mode == ConnectionMode.BLUETOOTH) {
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
            standIn = Elm327StandIn.pairAndPlugIn(app.getSystemService(BluetoothManager.class).getAdapter(), MAC);
            standIn.freezeAt(40);
        }
        // The service is created and then given one start command with flags 0 and start id 1. The
        // stop test later replays its notification action as start id 2.
        controller = Robolectric.buildService(ObdBridgeService.class).create().startCommand(0, 1);
        service = controller.get();
        return service;
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // There is a 15 s wall-clock deadline, and the condition is checked every 20 ms. When time
        // runs out, the assert fails and names what was being awaited.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private long streamed() {
        // Only snapshots with a voltage count as streamed. The empty snapshot the service emits on
        // stop has every value null, so it is left out.
        return snapshots.stream().filter(s -> s.voltage != null).count();
    }

    @Test
    public void testModeStreamsSimulatedSnapshotsEvery350ms() throws Exception {
        start(ConnectionMode.TEST);
        await("three simulated snapshots", () -> streamed() >= 3);
        assertTrue(statuses.contains("Mode test actif"));
        List<MetricSnapshot> sim = snapshots.stream().filter(s -> s.voltage != null).toList();
        MetricSnapshot s = sim.get(2);
        assertTrue(s.rpm >= 850 && s.rpm <= 6050);
        assertEquals(99.5, s.baroKpa, 0);
        // Manifold pressure must be the sum of barometric pressure and boost, to floating-point
        // precision.
        assertEquals(s.baroKpa + s.boostKpa, s.mapKpa, 1e-9);
        assertNotNull(s.speedKph);
        assertTrue(s.coolantTempC >= 70 && s.oilTempC >= 76 && s.voltage >= 13.2 && s.fuelLevelPct > 71);
        // The snapshots are meant to be 350 ms apart. Checking for at least 300 ms allows for
        // scheduling jitter.
        assertTrue(sim.get(2).timestamp - sim.get(1).timestamp >= 300);
    }

    @Test
    public void bluetoothModeStreamsPidsDecodedFromTheAdapter() throws Exception {
        start(ConnectionMode.BLUETOOTH);
        await("a decoded snapshot", () -> streamed() >= 2);
        assertTrue(statuses.contains("Connecte"));
        MetricSnapshot s = snapshots.stream().filter(x -> x.voltage != null).findFirst().get();
        // Each tolerance allows for the rounding lost when a value is encoded into the adapter's
        // reply bytes and decoded back.
        assertEquals(standIn.rpm(), s.rpm, 0.25);
        assertEquals(standIn.speedKph(), s.speedKph, 0.5);
        assertEquals(standIn.coolantC(), s.coolantTempC, 0.5);
        assertEquals(standIn.mapKpa(), s.mapKpa, 0.5);
        // Boost is derived from manifold pressure minus the same 99.5 kPa barometric value that
        // test mode uses.
        assertEquals(s.mapKpa - 99.5, s.boostKpa, 1e-9);
        assertEquals(standIn.oilC(), s.oilTempC, 0.5);
        assertEquals(standIn.fuelLevelPct(), s.fuelLevelPct, 0.2);
        assertEquals(standIn.fuelRateLph(), s.fuelRateLph, 0.05);
        assertEquals(standIn.voltage(), s.voltage, 0.05);
        // Throttle is not a fixed field of MetricSnapshot. It arrives in the custom map under
        // "throttlePct".
        assertEquals(standIn.throttlePct(), s.custom.get("throttlePct"), 0.2);
    }

    @Test
    public void reconnectsAfterTheAdapterDrops() throws Exception {
        start(ConnectionMode.BLUETOOTH);
        await("streaming", () -> streamed() >= 1);
        standIn.drop();
        await("the lost link", () -> statuses.contains("Perte connexion, reconnexion..."));
        // The index of the last lost-link status lets the next wait require a "Connecte" that came
        // after the drop, not the one from the first connect.
        int before = statuses.lastIndexOf("Perte connexion, reconnexion...");
        await("reconnection", () -> statuses.lastIndexOf("Connecte") > before);
        long count = streamed();
        // Streaming must resume: the count has to grow past its value at reconnection.
        await("streaming again", () -> streamed() > count);
    }

    @Test
    public void debugLogInDownloadsEndsWithTheSessionCounts() throws Exception {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The first insert's URI is made to match the one the output stream is registered on
        // below, so the log the service writes into Downloads lands in file.
        shadowOf(app.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(app.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), file);
        start(ConnectionMode.BLUETOOTH);
        await("streaming", () -> streamed() >= 3);
        standIn.unplug();
        // Once the link is dead and a reconnection waits, no command is in flight.
        await("the retry wait", () -> statuses.contains("Reconnexion dans 1s..."));
        // The summary counts are checked only after destroy. controller is nulled so that stop
        // does not destroy the service a second time.
        controller.destroy();
        controller = null;

        String insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Downloads.DISPLAY_NAME);
        // The file name holds an eight-digit date and a six-digit time, separated by an
        // underscore.
        assertTrue(insert, insert.matches("revwatch_obd_debug_\\d{8}_\\d{6}\\.log"));
        String log = file.toString(StandardCharsets.UTF_8);
        assertTrue(log, log.contains("RevWatch OBD Debug Log"));
        // Lines are counted only in the part before the summary, so the summary's own labels are
        // not counted as log lines.
        String body = log.substring(0, log.indexOf("SESSION SUMMARY"));
        int txLines = count(body, "\\[ELM\\] TX: ");
        assertTrue(log, txLines > 3);
        assertEquals(txLines, summary(log, "Commands sent"));
        assertEquals(count(body, "RX\\(TIMEOUT"), summary(log, "Timeouts"));
        assertEquals(count(body, "=> parse_failed"), summary(log, "Parse errors"));
        assertEquals(streamed(), summary(log, "Snapshots"));
        assertEquals(0, summary(log, "Empty snapshots"));
        // Exactly one reconnect is expected, the one caused by unplug. The destroy that follows
        // must not be counted as another.
        assertEquals(1, summary(log, "Reconnects"));
        int sent = standIn.received.stream().mapToInt(c -> c.length() + 1).sum();
        assertEquals(sent, summary(log, "Bytes TX"));
        // The replies outweigh the commands, so more bytes are received than sent.
        assertTrue(summary(log, "Bytes RX") > sent);
    }

    private static int count(String text, String regex) {
        // find() counts non-overlapping matches from left to right.
        Matcher m = Pattern.compile(regex).matcher(text);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }

    private static long summary(String log, String label) {
        // The regex matches the label, a colon, any whitespace and then a number. If the label is
        // missing, the test fails and prints the whole log.
        Matcher m = Pattern.compile(label + ":\\s+(\\d+)").matcher(log);
        assertTrue(label + " in " + log, m.find());
        return Long.parseLong(m.group(1));
    }

    @Test
    public void stopActionEndsTheServiceAndClosesTheAdapterSocket() throws Exception {
        ObdBridgeService service = start(ConnectionMode.BLUETOOTH);
        await("streaming", () -> streamed() >= 1);
        BluetoothSocket socket = standIn.socket();
        assertTrue(socket.isConnected());
        // The service's notification is posted with id 1001, and its first action is the stop
        // button.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1001);
        assertEquals("RevWatch", notification.extras.getString(Notification.EXTRA_TITLE));
        Notification.Action stop = notification.actions[0];
        assertEquals("Arrêter", stop.title.toString());
        assertNotNull(stop.getIcon());

        // The PendingIntent's saved intent is delivered back to the service as a second start
        // command, as a tap on the action would deliver it.
        Intent intent = shadowOf(stop.actionIntent).getSavedIntent();
        controller.withIntent(intent).startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The count taken here marks where snapshots emitted after the stop begin.
        int before = snapshots.size();
        controller.destroy();
        controller = null;

        // The job must be cancelled at once. Its completion is then awaited, because a cancelled
        // loop only ends at its next suspension point.
        assertFalse(service.job.isActive());
        await("the loop to end", () -> service.job.isCompleted());
        assertFalse("a stop is no lost link", statuses.contains("Perte connexion, reconnexion..."));
        assertFalse(socket.isConnected());
        assertNull(service.elm);
        // The list is copied first, so the stream is not affected by later appends from the loop.
        assertTrue("the empty snapshot is emitted", List.copyOf(snapshots).stream().skip(before)
                .anyMatch(s -> s.rpm == null && s.speedKph == null && s.voltage == null && s.fuelLevelPct == null));
    }
}

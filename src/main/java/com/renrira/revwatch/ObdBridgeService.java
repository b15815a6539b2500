/*
 * Runs an OBD bridge loop as an Android foreground service and passes its status text and metric
 * snapshots on to the rest of the app. onCreate registers a power receiver, creates the
 * notification channel, goes foreground and opens a debug log through the static AppLog state.
 * onStartCommand either stops the service on the STOP action or launches a BridgeLoop coroutine on
 * an IO-dispatched supervisor scope. setStatus and emitSnapshot deliver to static listeners or to
 * package-limited broadcasts, and setDetail reposts the foreground notification built by
 * buildNotification. onDestroy cancels the loop, disconnects, unregisters the receiver and writes
 * a session summary before closing the log.
 */
package com.renrira.revwatch;

import app.gauge.VehicleProfile;

import app.elvevia.JsonConfigLambda;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.jvm.functions.Function1;

import app.gauge.ConnectionMode;
import elm327.MetricsStreamer;

import elm327.AppLog;
import elm327.Elm327Driver;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.SupervisorKt;

import kotlinx.coroutines.CoroutineScope;

import androidx.core.app.NotificationCompat.Action;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import app.elvevia.RevWatchReceiver;
import bridge.BridgeLoop;

import androidx.collection.ArraySet;

import com.renrira.revwatch.model.MetricSnapshot;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

import kotlin.text.Charsets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

import kotlinx.serialization.KSerializer;

public final class ObdBridgeService extends Service {
    /**
     * Static, so it is shared by every instance and can be set before the service exists; when it
     * is non-null, emitSnapshot hands each snapshot here instead of encoding and broadcasting it.
     */
    public static Function1 _snapshotListener;
    /**
     * When it is set, it receives each status string on the calling thread before setStatus sends
     * its broadcast.
     */
    public static Function1 _statusListener;
    /**
     * Supervisor job plus the IO dispatcher; onStartCommand launches into this scope, and
     * onDestroy cancels only the launched job, not the scope itself.
     */
    public final CoroutineScope scope;
    public final Json json;
    public ConnectionMode currentMode;
    /**
     * Handle of the running loop; onStartCommand checks isActive so that a repeated start command
     * does not launch a second loop.
     */
    public Job job;
    /**
     * elm, snapshotSource and currentProfile are all reset to null by disconnect, and elm is
     * closed first.
     */
    public Elm327Driver elm;
    public MetricsStreamer snapshotSource;
    public VehicleProfile currentProfile;
    /**
     * Last text posted by setDetail, kept so that an unchanged detail does not repost the
     * notification.
     */
    public String lastDetail;
    /**
     * Set only after registration succeeds, so onDestroy calls unregisterReceiver only for a
     * receiver that was registered.
     */
    public boolean receiverRegistered;
    public double simTime, simThrottle, simSpeed, simBoost;
    public double simRpm,
            simCoolant, simOil, simVoltage, simFuel;
    public int gear;
    public final RevWatchReceiver receiver;

    public ObdBridgeService() {
        // A SupervisorJob keeps one failing child coroutine from cancelling the scope and any
        // other children.
        CoroutineContext coroutineContext = SupervisorKt.SupervisorJob(null);
        CoroutineContext dispatcher = Dispatchers.getIO();
        // Dispatchers.IO is never the empty context, so the dispatcher is always added; the check
        // follows the plus operator's own shortcut.
        if (dispatcher != EmptyCoroutineContext.INSTANCE) {
            coroutineContext = coroutineContext.plus(dispatcher);
        }
        // a job is only added when the context does not carry one yet
        this.scope = CoroutineScopeKt.CoroutineScope(coroutineContext.get(Job.Key) == null
                ? coroutineContext.plus(JobKt.Job(null)) : coroutineContext);
        // Json instance that emitSnapshot uses to encode snapshots into the broadcast payload
        // string.
        this.json = JsonKt.Json(Json.Default, new JsonConfigLambda(1, 0));
        // Starting values for the sim fields; simTime, simThrottle, simSpeed and simBoost stay at
        // the Java default of 0.0.
        this.simRpm = 850.0;
        this.simCoolant = 78.0;
        this.simOil = 82.0;
        this.simVoltage = 13.8;
        this.simFuel = 72.0;
        this.gear = 1;
        this.receiver = new RevWatchReceiver(1, this);
    }

    /**
     * The listener is called first, but the broadcast is sent whether or not a listener is set.
     * emitSnapshot behaves differently and skips the broadcast when its listener exists.
     */
    public final void setStatus(String status) {
        Function1 listener = _statusListener;
        if (listener != null) {
            listener.invoke(status);
        }
        // Uses the same action string as emitSnapshot's broadcast, so a receiver tells the two
        // apart by the "status" or "payload" extra.
        Intent intent = new Intent("com.renrira.revwatch.STATUS");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getApplicationContext().getPackageName());
        intent.putExtra("status", status);
        sendBroadcast(intent);
    }

    public final void setDetail(String detail) {
        // Objects.equals also treats two nulls as equal, so a repeated detail, null included,
        // posts nothing. Id 1001 matches startForeground, so this replaces the foreground
        // notification.
        if (!Objects.equals(detail, this.lastDetail)) {
            this.lastDetail = detail;
            getSystemService(NotificationManager.class).notify(1001, buildNotification(detail));
        }
    }

    /**
     * Linear interpolation from current to target by fraction, e.g. smooth(850, 3000, 0.5) = 1925.
     * A fraction outside 0..1 extrapolates past either end rather than clamping.
     */
    public final double smooth(double current, double target, double fraction) {
        return ((target - current) * fraction) + current;
    }

    /**
     * Builds the foreground notification in the same steps a compat builder uses: fields of a
     * blank Notification seed the platform builder, the single compat action is converted into a
     * platform action, and the empty people and invisible-action lists leave the later branches
     * inert.
     */
    public final Notification buildNotification(String text) {
        CharSequence contentText;
        Intent intent = new Intent(this, DashboardActivity.class);
        int sdkInt = Build.VERSION.SDK_INT;
        // Request code 10 opens DashboardActivity; FLAG_IMMUTABLE is passed on Android 12 (S) and
        // later, where a mutability flag is required.
        PendingIntent openDashboard = PendingIntent.getActivity(this, 10, intent,
                sdkInt >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
        Intent stopIntent = new Intent(this, ObdBridgeService.class);
        stopIntent.setAction("com.renrira.revwatch.STOP");
        // Request code 11 keeps this PendingIntent apart from the dashboard one; the STOP action
        // is handled in onStartCommand, which calls stopSelf.
        PendingIntent stopService = PendingIntent.getService(this, 11, stopIntent,
                sdkInt >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
        ArrayList<Action> actions = new ArrayList<>();
        // persons, invisibleActions and people are never filled in this method, so the people,
        // invisible-action and car-extension branches below add nothing.
        ArrayList<Object> persons = new ArrayList<>();
        ArrayList<Action> invisibleActions = new ArrayList<>();
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        ArrayList<String> people = new ArrayList<>();
        // Content text is capped at 5120 characters. A null text stays null.
        if (text != null && text.length() > 5120) {
            contentText = text.subSequence(0, 5120);
        }
        else {
            contentText = text;
        }
        notification.icon = android.R.drawable.stat_notify_sync;
        // The ongoing flag set here is read back below by setOngoing.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // The only action: a close icon labelled "Arrêter" that fires the stop PendingIntent.
        actions.add(new Action(android.R.drawable.ic_menu_close_clear_cancel, "Arrêter", stopService));
        Bundle bundle = new Bundle();
        Notification.Builder builder = new Notification.Builder(this, "obd_bridge");
        // Most setters pass the blank Notification's untouched defaults, such as null vibrate,
        // zero lights and zero defaults; only when, icon, ongoing, title, text and the content
        // intent carry real values.
        builder
            .setWhen(notification.when)
            .setSmallIcon(notification.icon, notification.iconLevel)
            .setContent(notification.contentView)
            .setTicker(notification.tickerText, null)
            .setVibrate(notification.vibrate)
            .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
            .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
            .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
            .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
            .setDefaults(notification.defaults)
            .setContentTitle("RevWatch")
            .setContentText(contentText)
            .setContentInfo(null)
            .setContentIntent(openDashboard)
            .setDeleteIntent(notification.deleteIntent)
            .setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
            .setNumber(0)
            .setProgress(0, 0, false);
        builder.setLargeIcon((Icon) null);
        builder.setSubText(null).setUsesChronometer(false).setPriority(Notification.PRIORITY_DEFAULT);
        // Each compat action is rebuilt as a platform action. Its extras are copied into a fresh
        // Bundle so the action's own bundle is not changed, then tagged with the reply,
        // semantic-action and shows-UI flags under the support-library keys.
        for (Action action : actions) {
            // getIconCompat builds the icon from the action's resource id when it has none yet.
            IconCompat iconCompat = action.getIconCompat();
            Notification.Action.Builder actionBuilder = new Notification.Action.Builder(
                iconCompat != null ? iconCompat.toIcon(this) : null,
                action.title, action.actionIntent);
            Bundle extras = action.getExtras();
            Bundle actionExtras;
            if (extras != null) {
                actionExtras = new Bundle(extras);
            }
            else {
                actionExtras = new Bundle();
            }
            boolean allowGeneratedReplies = action.getAllowGeneratedReplies();
            actionExtras.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies);
            actionBuilder.setAllowGeneratedReplies(allowGeneratedReplies);
            actionExtras.putInt("android.support.action.semanticAction", 0);
            // The semantic-action, contextual and authentication setters exist only from API 28,
            // 29 and 31, hence the separate version gates.
            if (sdkInt >= Build.VERSION_CODES.P) {
                actionBuilder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
            }
            if (sdkInt >= Build.VERSION_CODES.Q) {
                actionBuilder.setContextual(false);
            }
            if (sdkInt >= Build.VERSION_CODES.S) {
                actionBuilder.setAuthenticationRequired(false);
            }
            actionExtras.putBoolean("android.support.action.showsUserInterface", action.getShowsUserInterface());
            actionBuilder.addExtras(actionExtras);
            builder.addAction(actionBuilder.build());
        }
        builder.setShowWhen(true);
        builder.setLocalOnly(false);
        builder.setGroup(null);
        builder.setSortKey(null);
        builder.setGroupSummary(false);
        builder.setCategory(null);
        builder.setColor(Notification.COLOR_DEFAULT);
        builder.setVisibility(Notification.VISIBILITY_PRIVATE);
        builder.setPublicVersion(null);
        // The sound and audio attributes come from the blank Notification and are cleared again by
        // the channel branch further down.
        builder.setSound(notification.sound, notification.audioAttributes);
        if (sdkInt < Build.VERSION_CODES.P) {
            ArrayList<String> legacyPeople = new ArrayList<>(persons.size());
            Iterator<Object> it = persons.iterator();
            if (it.hasNext()) {
                it.next();
                throw null;
            }
            // The ArraySet removes duplicates when merging legacy and explicit people; both lists
            // are empty here, so people stays empty.
            ArraySet<String> combined = new ArraySet<>(people.size() + legacyPeople.size());
            combined.addAll(legacyPeople);
            combined.addAll(people);
            people = new ArrayList<>(combined);
        }
        if (!people.isEmpty()) {
            Iterator<String> iterator = people.iterator();
            while (iterator.hasNext()) {
                builder.addPerson(iterator.next());
            }
        }
        Bundle extras;
        // Invisible actions would be written under android.car.EXTENSIONS both into extras and
        // into the local bundle; with none, extras stays null when it is passed to setExtras.
        if (invisibleActions.size() > 0) {
            extras = new Bundle();
            Bundle carExtensions = extras.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            Bundle carExtensionsCopy = new Bundle(carExtensions);
            Bundle invisibleBundle = new Bundle();
            for (int index = 0; index < invisibleActions.size(); index++) {
                String key = Integer.toString(index);
                Action action = invisibleActions.get(index);
                Bundle actionBundle = new Bundle();
                IconCompat iconCompat = action.getIconCompat();
                int resId;
                if (iconCompat != null) {
                    resId = iconCompat.getResId();
                }
                else {
                    resId = 0;
                }
                actionBundle.putInt("icon", resId);
                actionBundle.putCharSequence("title", action.title);
                actionBundle.putParcelable("actionIntent", action.actionIntent);
                Bundle actionExtras = action.getExtras();
                Bundle extrasCopy;
                if (actionExtras != null) {
                    extrasCopy = new Bundle(actionExtras);
                }
                else {
                    extrasCopy = new Bundle();
                }
                extrasCopy.putBoolean("android.support.allowGeneratedReplies", action.getAllowGeneratedReplies());
                actionBundle.putBundle("extras", extrasCopy);
                actionBundle.putParcelableArray("remoteInputs", null);
                actionBundle.putBoolean("showsUserInterface", action.getShowsUserInterface());
                actionBundle.putInt("semanticAction", 0);
                invisibleBundle.putBundle(key, actionBundle);
            }
            carExtensions.putBundle("invisible_actions", invisibleBundle);
            carExtensionsCopy.putBundle("invisible_actions", invisibleBundle);
            extras.putBundle("android.car.EXTENSIONS", carExtensions);
            bundle.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
        }
        else {
            extras = null;
        }
        builder.setExtras(extras);
        builder.setRemoteInputHistory((CharSequence[]) null);
        builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
        builder.setSettingsText(null);
        builder.setShortcutId(null);
        builder.setTimeoutAfter(0L);
        builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
        // The channel id is a non-empty constant, so this branch always runs. It clears sound,
        // defaults, lights and vibration, leaving alert behaviour to the channel that onCreate
        // creates with IMPORTANCE_LOW.
        if (!TextUtils.isEmpty("obd_bridge")) {
            builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
        }
        if (sdkInt >= Build.VERSION_CODES.P) {
            Iterator<Object> it = persons.iterator();
            if (it.hasNext()) {
                it.next();
                throw null;
            }
        }
        // This setter exists only from API 29; contextual actions generated by the system are
        // allowed.
        if (sdkInt >= Build.VERSION_CODES.Q) {
            builder.setAllowSystemGeneratedContextualActions(true);
            builder.setBubbleMetadata(null);
        }
        return builder.build();
    }

    /**
     * Exceptions from close are swallowed, so a failing close still lets the fields be cleared and
     * the empty snapshot be sent.
     */
    public final void disconnect() {
        try {
            Elm327Driver obdDriver = this.elm;
            if (obdDriver != null) {
                obdDriver.close();
            }
        }
        catch (Exception ignored) {
        }
        this.elm = null;
        this.snapshotSource = null;
        this.currentProfile = null;
        // A snapshot with the current timestamp and all ten value arguments null, so listeners
        // receive a reading-free update after a disconnect.
        emitSnapshot(new MetricSnapshot(System.currentTimeMillis(), null, null, null, null, null, null, null, null, null, null, 4094));
    }

    /**
     * The listener takes priority: when it is set, it gets the object directly, with no JSON
     * encoding and no broadcast. Otherwise the snapshot is serialized with its kotlinx serializer
     * and sent as the "payload" extra on the STATUS action.
     */
    public final void emitSnapshot(MetricSnapshot metricSnapshot) {
        Function1 listener = _snapshotListener;
        if (listener != null) {
            listener.invoke(metricSnapshot);
            return;
        }
        Intent intent = new Intent("com.renrira.revwatch.STATUS");
        intent.setPackage(getApplicationContext().getPackageName());
        KSerializer serializer = MetricSnapshot.Companion.serializer();
        String payload = this.json.encodeToString(serializer, metricSnapshot);
        intent.putExtra("payload", payload);
        sendBroadcast(intent);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // commands.
        return null;
    }

    @Override
    public final void onCreate() {
        OutputStreamWriter outputStreamWriter;
        super.onCreate();
        // Registers the receiver for charger connect and disconnect broadcasts; how it reacts is
        // decided in RevWatchReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        int sdkInt = Build.VERSION.SDK_INT;
        RevWatchReceiver powerReceiver = this.receiver;
        // From API 33 an export flag is required when registering; a receiver registered as not
        // exported still gets these system broadcasts.
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(powerReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(powerReceiver, intentFilter);
        }
        this.receiverRegistered = true;
        // The channel must exist before startForeground posts notification 1001 on it; setDetail
        // later replaces that same id.
        NotificationChannel notificationChannel = new NotificationChannel("obd_bridge", "RevWatch", NotificationManager.IMPORTANCE_LOW);
        getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
        startForeground(1001, buildNotification("Initialisation"));
        // AppLog state is static, so this check stops another onCreate from reopening a log that
        // is already open; the counters are reset for the new session.
        if (!AppLog.enabled) {
            try {
                AppLog.sessionStartMs = System.currentTimeMillis();
                AppLog.commandsSent = 0;
                AppLog.timeouts = 0;
                AppLog.parseErrors = 0;
                AppLog.snapshots = 0;
                AppLog.emptySnapshots = 0;
                AppLog.reconnects = 0;
                AppLog.bytesTx = 0L;
                AppLog.bytesRx = 0L;
                Locale locale = Locale.US;
                // The file name carries a yyyyMMdd_HHmmss timestamp; Locale.US keeps the digits
                // ASCII whatever the device language.
                String fileName = "revwatch_obd_debug_"
                        + new SimpleDateFormat("yyyyMMdd_HHmmss", locale).format(new Date()) + ".log";
                // From API 29 the log goes through MediaStore into Downloads and is opened in
                // append mode "wa"; a null insert result leaves the writer null and logging
                // disabled. Older versions write directly into the public Downloads directory.
                if (sdkInt >= Build.VERSION_CODES.Q) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_display_name", fileName);
                    contentValues.put("mime_type", "text/plain");
                    contentValues.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
                    Uri uri = getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                    if (uri != null) {
                        outputStreamWriter = new OutputStreamWriter(getContentResolver().openOutputStream(uri, "wa"), Charsets.UTF_8);
                    }
                    else {
                        outputStreamWriter = null;
                    }
                }
                else {
                    File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    downloads.mkdirs();
                    outputStreamWriter = new OutputStreamWriter(new FileOutputStream(new File(downloads, fileName)),
                            Charsets.UTF_8);
                }
                AppLog.writer = outputStreamWriter;
                // enabled is true only when a writer was opened, and only then are the header
                // lines written and flushed straight away.
                AppLog.enabled = outputStreamWriter != null;
                if (AppLog.enabled) {
                    String started = "  Started: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale).format(new Date());
                    String device = "  Device: " + Build.MANUFACTURER + " " + Build.MODEL + " (API " + sdkInt + ")";
                    String header = "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n  RevWatch OBD Debug Log\n"
                            + started + "\n" + device
                            + "\n\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n\n";
                    Writer writer = AppLog.writer;
                    if (writer != null) {
                        writer.write(header);
                    }
                    OutputStreamWriter flushed = AppLog.writer;
                    if (flushed != null) {
                        flushed.flush();
                    }
                    Log.i("ObdLogger", "Debug logging started: " + fileName);
                }
            }
            catch (Exception e) {
                // Any failure, such as an exception from openOutputStream or FileOutputStream,
                // disables logging and closes whatever writer was assigned.
                Log.e("ObdLogger", "Failed to start logger", e);
                AppLog.enabled = false;
                try {
                    if (AppLog.writer != null) {
                        AppLog.writer.close();
                    }
                }
                catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        // The loop job is cancelled before disconnect closes the driver and emits the empty
        // snapshot.
        Job job = this.job;
        if (job != null) {
            job.cancel(null);
        }
        disconnect();
        try {
            // The flag guard and the try block both matter, because unregisterReceiver throws for
            // a receiver that is not registered.
            if (this.receiverRegistered) {
                unregisterReceiver(this.receiver);
            }
        }
        catch (Exception ignored) {
        }
        if (AppLog.enabled) {
            try {
                AppLog.flush();
                // Elapsed seconds since sessionStartMs; for example, 125430 ms becomes "125.4s"
                // through %.1f. String.format uses the default locale, so the decimal separator
                // can be a comma.
                double seconds = (System.currentTimeMillis() - AppLog.sessionStartMs) / 1000.0;
                StringBuilder sb = new StringBuilder("\n\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n");
                String summary = sb.append("  SESSION SUMMARY (" + String.format("%.1f", seconds) + "s)")
                        .append("\n\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n")
                        .append("  Commands sent:       " + AppLog.commandsSent).append('\n')
                        .append("  Timeouts:            " + AppLog.timeouts).append('\n')
                        .append("  Parse errors:        " + AppLog.parseErrors).append('\n')
                        .append("  Snapshots:           " + AppLog.snapshots).append('\n')
                        .append("  Empty snapshots:     " + AppLog.emptySnapshots).append('\n')
                        .append("  Reconnects:          " + AppLog.reconnects).append('\n')
                        .append("  Bytes TX:            " + AppLog.bytesTx).append('\n')
                        .append("  Bytes RX:            " + AppLog.bytesRx)
                        .append("\n\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n")
                        .toString();
                Writer writer = AppLog.writer;
                if (writer != null) {
                    writer.write(summary);
                }
                OutputStreamWriter flushed = AppLog.writer;
                if (flushed != null) {
                    flushed.flush();
                }
                OutputStreamWriter closed = AppLog.writer;
                if (closed != null) {
                    closed.close();
                }
            }
            catch (Exception e) {
                // After a write failure, closing is still attempted; either way writer is nulled
                // and enabled cleared, so a later onCreate can open a new log.
                try {
                    if (AppLog.writer != null) {
                        AppLog.writer.close();
                    }
                }
                catch (Exception ignored) {
                }
            }
            AppLog.writer = null;
            AppLog.enabled = false;
            Log.i("ObdLogger", "Debug logging stopped");
        }
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String action;
        // After a START_STICKY restart the system may pass a null intent; it then has no action
        // and falls through to launching the loop.
        if (intent != null) {
            action = intent.getAction();
        }
        else {
            action = null;
        }
        // STOP returns START_NOT_STICKY so the system does not recreate the service that was just
        // stopped.
        if (action != null && action.equals("com.renrira.revwatch.STOP")) {
            stopSelf();
            return START_NOT_STICKY;
        }
        Job job = this.job;
        // A loop is launched only when none is running, so repeated start commands keep the active
        // job; START_STICKY asks the system to recreate the service if it is killed.
        if (job == null || !job.isActive()) {
            this.job = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BridgeLoop(this));
        }
        return START_STICKY;
    }
}

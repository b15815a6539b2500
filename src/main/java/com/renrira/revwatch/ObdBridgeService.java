package com.renrira.revwatch;

import support.Casts;
import app.gauge.VehicleProfile;

import util.Sets;

import context.CombineOperation;
import context.ContextElement;
import context.EmptyContext;
import context.TaskContext;

import functions.ValueCallback;

import app.gauge.ConnectionMode;
import obd.Metrics;

import elm327.AppLog;
import link.ObdDriver;

import coroutines.BasicTask;
import coroutines.CancelSignal;
import coroutines.JobControl;
import coroutines.Launcher;
import coroutines.ServiceJob;
import coroutines.SupervisorTask;
import coroutines.TaskKey;
import coroutines.Workers;

import scope.ServiceScope;

import notification.Action;
import notification.ActionCompat;
import notification.Api20Compat;
import notification.Api21Compat;
import notification.Api28Compat;
import notification.Api29Compat;
import notification.Api31Compat;
import notification.BuilderCompat;
import notification.ReplyCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import bridge.BridgeLoop;
import bridge.JsonSetup;
import bridge.PowerReceiver;

import collections.CompactSet;

import com.renrira.revwatch.model.MetricSnapshot;

import deque.RingBuffer;

import encoding.CharPool;
import encoding.CharPools;
import encoding.JsonEncoding;

import icons.IconHelper;

import output.TextBuffer;

import serial.JsonFormat;

import text.Encodings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

import kotlinx.serialization.KSerializer;

public final class ObdBridgeService extends Service {
    public static ValueCallback _snapshotListener;
    public static ValueCallback _statusListener;
    public final ServiceScope scope;
    public final JsonFormat json;
    public ConnectionMode connectionMode;
    public ServiceJob job;
    public ObdDriver driver;
    public Metrics metrics;
    public VehicleProfile profile;
    public String lastStatus;
    public boolean receiverRegistered;
    public double rpmScale, speedScale, mapScale, baroScale;
    public double idleRpm,
            coolantTempC, oilTempC, voltage, speedKph;
    public int pollIntervalSec;
    public final PowerReceiver receiver;

    public ObdBridgeService() {
        TaskContext coroutineContext = new SupervisorTask(null);
        ContextElement dispatcher = Workers.background;
        if (dispatcher != EmptyContext.INSTANCE) {
            coroutineContext = (TaskContext) dispatcher.fold(coroutineContext, CombineOperation.INSTANCE);
        }
        // a job is only added when the context does not carry one yet
        this.scope = new ServiceScope(coroutineContext.get(TaskKey.INSTANCE) == null
                ? coroutineContext.plus(new BasicTask(null)) : coroutineContext);
        this.json = Sets.createJson(JsonSetup.INSTANCE);
        this.idleRpm = 850.0;
        this.coolantTempC = 78.0;
        this.oilTempC = 82.0;
        this.voltage = 13.8;
        this.speedKph = 72.0;
        this.pollIntervalSec = 1;
        this.receiver = new PowerReceiver(1, this);
    }

    /**
     * The listener is called first, but the broadcast is sent whether or not a listener is set.
     * broadcastSnapshot behaves differently and skips the broadcast when its listener exists.
     */
    public static final void publishStatus(ObdBridgeService obdBridgeService, String str) {
        ValueCallback listener = _statusListener;
        if (listener != null) {
            listener.onValue(str);
        }
        // Status and snapshot broadcasts share this action, so receivers tell them apart by the
        // "status" or "payload" extra. setPackage limits delivery to this app.
        Intent intent = new Intent("com.example.revwatch.STATUS");
        intent.setPackage(obdBridgeService.getApplicationContext().getPackageName());
        intent.putExtra("status", str);
        obdBridgeService.sendBroadcast(intent);
    }

    public static final void updateNotification(ObdBridgeService obdBridgeService, String str) {
        // Objects.equals also treats two nulls as equal, so a repeated status, null included,
        // posts nothing. Id 1001 matches startForeground, so this replaces the foreground
        // notification.
        if (!Objects.equals(str, obdBridgeService.lastStatus)) {
            obdBridgeService.lastStatus = str;
            obdBridgeService.getSystemService(NotificationManager.class).notify(1001, obdBridgeService.buildNotification(str));
        }
    }

    /**
     * Linear interpolation from d to d2 by fraction d3, e.g. lerp(850, 3000, 0.5) = 1925. A d3
     * outside 0..1 extrapolates past either end rather than clamping.
     */
    public static double lerp(double d, double d2, double d3) {
        return ((d2 - d) * d3) + d;
    }

    public final Notification buildNotification(String str) {
        CharSequence charSequence;
        Intent intent = new Intent(this, DashboardActivity.class);
        int i = Build.VERSION.SDK_INT;
        // Request codes 10 and 11 differ so the open and stop PendingIntents do not overwrite each
        // other. The flag is passed only from API 31; older levels get 0.
        PendingIntent activity = PendingIntent.getActivity(this, 10, intent, i >= 31 ? 67108864 : 0);
        Intent intent2 = new Intent(this, ObdBridgeService.class);
        // This action is matched in onStartCommand, which stops the service.
        intent2.setAction("com.example.revwatch.STOP");
        PendingIntent service = PendingIntent.getService(this, 11, intent2, i >= 31 ? 67108864 : 0);
        ArrayList<Action> actions = new ArrayList<>();
        ArrayList<Object> persons = new ArrayList<>();
        ArrayList<Action> invisibleActions = new ArrayList<>();
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = -1;
        ArrayList<String> people = new ArrayList<>();
        // Content text is capped at 5120 characters. A null status stays null.
        if (str != null && str.length() > 5120) {
            charSequence = str.subSequence(0, 5120);
        }
        else {
            charSequence = str;
        }
        notification.icon = android.R.drawable.stat_notify_sync;
        // Bit 2 is read back below as the ongoing flag.
        notification.flags |= 2;
        actions.add(new Action(service));
        new ArrayList<>();
        Bundle bundle = new Bundle();
        Notification.Builder builder = BuilderCompat.create(this, "obd_bridge");
        builder
            .setWhen(notification.when)
            .setSmallIcon(notification.icon, notification.iconLevel)
            .setContent(notification.contentView)
            .setTicker(notification.tickerText, null)
            .setVibrate(notification.vibrate)
            .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
            .setOngoing((notification.flags & 2) != 0)
            .setOnlyAlertOnce((notification.flags & 8) != 0)
            .setAutoCancel((notification.flags & 16) != 0)
            .setDefaults(notification.defaults)
            .setContentTitle("RevWatch")
            .setContentText(charSequence)
            .setContentInfo(null)
            .setContentIntent(activity)
            .setDeleteIntent(notification.deleteIntent)
            .setFullScreenIntent(null, (notification.flags & 128) != 0)
            .setNumber(0)
            .setProgress(0, 0, false);
        ActionCompat.applyStyle(builder, null);
        builder.setSubText(null).setUsesChronometer(false).setPriority(0);
        for (Action action : actions) {
            if (action.icon == null) {
                int iconRes = action.iconRes;
                if (iconRes != 0) {
                    action.icon = IconCompat.a(iconRes);
                }
            }
            IconCompat iconCompat = action.icon;
            Notification.Action.Builder actionBuilder = ActionCompat.createAction(
                iconCompat != null ? IconHelper.toPlatformIcon(iconCompat, null) : null,
                action.title, action.actionIntent);
            Bundle extras = action.extras;
            Bundle actionExtras;
            if (extras != null) {
                // The action's extras are copied so the added keys never change action.extras
                // itself.
                actionExtras = new Bundle(extras);
            }
            else {
                actionExtras = new Bundle();
            }
            boolean z = action.allowGeneratedReplies;
            actionExtras.putBoolean("android.support.allowGeneratedReplies", z);
            int sdkInt = Build.VERSION.SDK_INT;
            ReplyCompat.setAllowGeneratedReplies(actionBuilder, z);
            actionExtras.putInt("android.support.action.semanticAction", 0);
            // Each setter is called only on the API level that provides it, while the same values
            // also go into the extras bundle for every level.
            if (sdkInt >= 28) {
                Api28Compat.setSemanticAction(actionBuilder, 0);
            }
            if (sdkInt >= 29) {
                Api29Compat.setContextual(actionBuilder, false);
            }
            if (sdkInt >= 31) {
                Api31Compat.setAuthenticationRequired(actionBuilder, false);
            }
            actionExtras.putBoolean("android.support.action.showsUserInterface", action.showsUserInterface);
            Api20Compat.addExtras(actionBuilder, actionExtras);
            Api20Compat.addAction(builder, Api20Compat.build(actionBuilder));
        }
        int i3 = Build.VERSION.SDK_INT;
        builder.setShowWhen(true);
        Api20Compat.setLocalOnly(builder, false);
        Api20Compat.setGroup(builder, null);
        Api20Compat.setSortKey(builder, null);
        Api20Compat.setGroupSummary(builder, false);
        Api21Compat.setCategory(builder, null);
        Api21Compat.setColor(builder, 0);
        Api21Compat.setVisibility(builder, 0);
        Api21Compat.setPublicVersion(builder, null);
        Api21Compat.setSound(builder, notification.sound, notification.audioAttributes);
        if (i3 < 28) {
            ArrayList<String> legacyPeople = new ArrayList<>(persons.size());
            Iterator<Object> it = persons.iterator();
            if (it.hasNext()) {
                Casts.check(it.next());
                throw null;
            }
            CompactSet combined = new CompactSet(people.size() + legacyPeople.size());
            combined.addAll(legacyPeople);
            combined.addAll(people);
            people = new ArrayList<>(combined);
        }
        if (!people.isEmpty()) {
            Iterator<String> iterator = people.iterator();
            while (iterator.hasNext()) {
                Api21Compat.addPerson(builder, iterator.next());
            }
        }
        Bundle extras;
        // invisibleActions is never filled here, so this branch is skipped and setExtras receives
        // null.
        if (invisibleActions.size() > 0) {
            extras = new Bundle();
            Bundle carExtensions = extras.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            Bundle carExtensionsCopy = new Bundle(carExtensions);
            Bundle invisibleBundle = new Bundle();
            for (int i6 = 0; i6 < invisibleActions.size(); i6++) {
                String key = Integer.toString(i6);
                Action action = invisibleActions.get(i6);
                Bundle actionBundle = new Bundle();
                if (action.icon == null) {
                    int iconRes = action.iconRes;
                    if (iconRes != 0) {
                        action.icon = IconCompat.a(iconRes);
                    }
                }
                IconCompat iconCompat = action.icon;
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
                Bundle actionExtras = action.extras;
                Bundle extrasCopy;
                if (actionExtras != null) {
                    extrasCopy = new Bundle(actionExtras);
                }
                else {
                    extrasCopy = new Bundle();
                }
                extrasCopy.putBoolean("android.support.allowGeneratedReplies", action.allowGeneratedReplies);
                actionBundle.putBundle("extras", extrasCopy);
                actionBundle.putParcelableArray("remoteInputs", null);
                actionBundle.putBoolean("showsUserInterface", action.showsUserInterface);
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
        int i4 = Build.VERSION.SDK_INT;
        builder.setExtras(extras);
        ReplyCompat.setRemoteInputHistory(builder, null);
        BuilderCompat.setBadgeIconType(builder, 0);
        BuilderCompat.setSettingsText(builder, null);
        BuilderCompat.setShortcutId(builder, null);
        BuilderCompat.setTimeoutAfter(builder, 0L);
        BuilderCompat.setGroupAlertBehavior(builder, 0);
        // The channel id is a non-empty literal, so this always runs and clears sound, defaults,
        // lights and vibration on the builder.
        if (!TextUtils.isEmpty("obd_bridge")) {
            builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
        }
        if (i4 >= 28) {
            Iterator<Object> it = persons.iterator();
            if (it.hasNext()) {
                Casts.check(it.next());
                throw null;
            }
        }
        if (i4 >= 29) {
            Api29Compat.setAllowSystemGeneratedContextualActions(builder, true);
            Api29Compat.setBubbleMetadata(builder, null);
        }
        Notification build = builder.build();
        return build;
    }

    /**
     * The driver is closed first, and a failure there is ignored. The fields are cleared either
     * way, and listeners then receive a snapshot with every reading null.
     */
    public final void stopSession() {
        try {
            ObdDriver obdDriver = this.driver;
            if (obdDriver != null) {
                obdDriver.close();
            }
        }
        catch (Exception unused) {
        }
        this.driver = null;
        this.metrics = null;
        this.profile = null;
        broadcastSnapshot(new MetricSnapshot(System.currentTimeMillis(), null, null, null, null, null, null, null, null, null, null, 4094));
    }

    /**
     * With a listener set, the snapshot goes only to it and no broadcast is sent. Otherwise it is
     * serialized to JSON and broadcast.
     */
    public final void broadcastSnapshot(MetricSnapshot metricSnapshot) {
        ValueCallback listener = _snapshotListener;
        if (listener != null) {
            listener.onValue(metricSnapshot);
            return;
        }
        Intent intent = new Intent("com.example.revwatch.STATUS");
        intent.setPackage(getApplicationContext().getPackageName());
        JsonFormat json = this.json;
        KSerializer kSerializer = MetricSnapshot.Companion.serializer();
        TextBuffer textBuffer = new TextBuffer(3);
        CharPool pool = CharPools.SHARED;
        char[] cArr;
        // reuse a pooled char array when one is available
        synchronized (pool) {
            RingBuffer arrays = pool.arrays;
            cArr = arrays.isEmpty() ? null : (char[]) arrays.removeLast();
            if (cArr != null) {
                pool.charCount -= cArr.length;
            }
        }
        // With an empty pool a fresh 128-char array is used.
        textBuffer.buffer = cArr == null ? new char[128] : cArr;
        String string;
        try {
            JsonEncoding.encode(json, textBuffer, kSerializer, metricSnapshot);
            string = textBuffer.toString();
        }
        finally {
            // release runs even when encoding throws.
            textBuffer.release();
        }
        intent.putExtra("payload", string);
        sendBroadcast(intent);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; callers start the service instead.
        return null;
    }

    @Override
    public final void onCreate() {
        OutputStreamWriter outputStreamWriter;
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        int i = Build.VERSION.SDK_INT;
        PowerReceiver powerReceiver = this.receiver;
        // The three-argument form with a flag is used only from API 33.
        if (i >= 33) {
            registerReceiver(powerReceiver, intentFilter, 4);
        }
        else {
            registerReceiver(powerReceiver, intentFilter);
        }
        // onDestroy unregisters only when this is set, so a failed registration is not undone
        // twice.
        this.receiverRegistered = true;
        NotificationChannel notificationChannel = new NotificationChannel("obd_bridge", "RevWatch", 2);
        getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
        // The service becomes foreground right after the channel exists, since the notification
        // needs that channel id.
        startForeground(1001, buildNotification("Initialisation"));
        // Logging is set up only once per process. While it is enabled, a second onCreate leaves
        // the open log and its counters alone.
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
                // Locale.US keeps the timestamp digits in the file name ASCII on any device
                // locale.
                Locale locale = Locale.US;
                String fileName = "revwatch_obd_debug_"
                        + new SimpleDateFormat("yyyyMMdd_HHmmss", locale).format(new Date()) + ".log";
                // From API 29 the log goes through MediaStore Downloads and opens in append mode
                // ("wa"). A null insert leaves the writer null and logging disabled.
                if (i >= 29) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_display_name", fileName);
                    contentValues.put("mime_type", "text/plain");
                    contentValues.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
                    Uri insert = getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                    if (insert != null) {
                        outputStreamWriter = new OutputStreamWriter(getContentResolver().openOutputStream(insert, "wa"), Encodings.DEFAULT);
                    }
                    else {
                        outputStreamWriter = null;
                    }
                }
                else {
                    // Before API 29 the file is written directly in the public Downloads
                    // directory, which is created if missing.
                    File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    downloads.mkdirs();
                    outputStreamWriter = new OutputStreamWriter(new FileOutputStream(new File(downloads, fileName)),
                            Encodings.DEFAULT);
                }
                AppLog.writer = outputStreamWriter;
                AppLog.enabled = outputStreamWriter != null;
                if (AppLog.enabled) {
                    String started = "  Started: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale).format(new Date());
                    String device = "  Device: " + Build.MANUFACTURER + " " + Build.MODEL + " (API " + i + ")";
                    String header = "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n  RevWatch OBD Debug Log\n"
                            + started + "\n" + device
                            + "\n\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n\n";
                    Writer writer = AppLog.writer;
                    if (writer != null) {
                        writer.write(header);
                    }
                    OutputStreamWriter outputStreamWriter2 = AppLog.writer;
                    if (outputStreamWriter2 != null) {
                        outputStreamWriter2.flush();
                    }
                    Log.i("ObdLogger", "Debug logging started: " + fileName);
                }
            }
            catch (Exception e) {
                Log.e("ObdLogger", "Failed to start logger", e);
                AppLog.enabled = false;
            }
        }
    }

    @Override
    public final void onDestroy() {
        // The launched loop is cancelled before the session is torn down.
        JobControl job = this.job;
        if (job != null) {
            job.cancel(new CancelSignal(job.state(), null, job));
        }
        stopSession();
        try {
            if (this.receiverRegistered) {
                unregisterReceiver(this.receiver);
            }
        }
        catch (Exception unused2) {
        }
        if (AppLog.enabled) {
            try {
                AppLog.flush();
                Object[] args = new Object[1];
                // Elapsed time in seconds, e.g. 125430 ms gives 125.4. String.format without a
                // locale uses the device's decimal separator.
                double seconds = (System.currentTimeMillis() - AppLog.sessionStartMs) / 1000.0;
                StringBuilder sb = new StringBuilder("\n\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n");
                args[0] = seconds;
                String summary = sb.append("  SESSION SUMMARY (" + String.format("%.1f", Arrays.copyOf(args, 1)) + "s)")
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
                OutputStreamWriter outputStreamWriter = AppLog.writer;
                if (outputStreamWriter != null) {
                    outputStreamWriter.flush();
                }
                OutputStreamWriter outputStreamWriter2 = AppLog.writer;
                if (outputStreamWriter2 != null) {
                    outputStreamWriter2.close();
                }
            }
            catch (Exception unused3) {
            }
            AppLog.writer = null;
            AppLog.enabled = false;
            Log.i("ObdLogger", "Debug logging stopped");
        }
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int i, int i2) {
        String action;
        // The intent may be null, for example when the system restarts the service, and that case
        // falls through to starting the loop.
        if (intent != null) {
            action = intent.getAction();
        }
        else {
            action = null;
        }
        if (action != null && action.equals("com.example.revwatch.STOP")) {
            stopSelf();
            return 2;
        }
        ServiceJob job = this.job;
        // A loop is launched only when none exists or the previous one is no longer active, so
        // repeated start commands never run two loops.
        if (job == null || !job.isActive()) {
            this.job = Launcher.launch(this.scope, null, new BridgeLoop(this, null), 3);
        }
        return 1;
    }
}

/*
 * Receives the dashboard's activity results and selects a branch by kind, always working on the
 * DashboardActivity passed in. Kind 0 reads a widget choice from the result intent's extras,
 * builds a DashboardWidget with its parsed range and extra bindings, stores it at a page and cell
 * through SettingsStore, and reloads settings. Kind 1 and every other kind take an image Uri,
 * decode it with BitmapFactory, and write it as a PNG under the app's files directory. The file
 * path is then saved as a custom app icon or as the wallpaper, followed by an icon refresh or
 * applyWallpaper. Kind 1 depends on pendingIconPackage, which DashboardEventHandler sets before it
 * launches the picker.
 */
package app.elvevia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.gauge.DashboardWidget;
import app.gauge.GaugeRange;
import app.gauge.GaugeRangeFactory;
import app.gauge.WidgetRangeParser;
import app.gauge.WidgetLookup;
import app.gauge.WidgetRange;
import app.gauge.WidgetType;
import app.prefs.SettingsStore;
import app.ui.AppGroupHolder;
import app.ui.DashboardAdapter;
import com.renrira.revwatch.DashboardActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Handles the dashboard's activity results: kind 0 places a picked widget, kind 1
 * stores a picked image as an app icon, any other kind stores it as the wallpaper.
 */
public final class DashboardResultHandler implements ActivityResultCallback {
    /**
     * Kind 0 expects an ActivityResult and the other kinds expect a Uri that may be null; any
     * other argument type fails at the cast.
     */
    public final int kind;
    public final DashboardActivity activity;

    public DashboardResultHandler(DashboardActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        SettingsStore settingsStore = SettingsStore.INSTANCE;
        DashboardActivity dashboardActivity = this.activity;
        switch (this.kind) {
            case 0: {
                ActivityResult activityResult = (ActivityResult) result;
                // Only RESULT_OK counts. A cancelled picker or a result without data changes
                // nothing.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent data = activityResult.getData();
                    if (data != null) {
                        // The widget_key, face_id and unit_key extras are all required, and if any
                        // one is missing the result is dropped without saving.
                        String widgetKey = data.getStringExtra("widget_key");
                        if (widgetKey != null) {
                            String faceId = data.getStringExtra("face_id");
                            if (faceId != null) {
                                String unitKey = data.getStringExtra("unit_key");
                                if (unitKey != null) {
                                    int pageIndex = data.getIntExtra("page_index", -1);
                                    int cellIndex = data.getIntExtra("cell_index", -1);
                                    // A widget key that WidgetLookup cannot resolve gives null,
                                    // and the result is ignored.
                                    WidgetType type = WidgetLookup.find(widgetKey);
                                    if (type != null) {
                                        // The range extra may be absent, in which case its null
                                        // value goes straight to GaugeRangeFactory.parse.
                                        GaugeRange range = GaugeRangeFactory.parse(data.getStringExtra("range"));
                                        String extraBindings = data.getStringExtra("extra_bindings");
                                        List extras;
                                        // A null or blank string gives an empty list. Otherwise
                                        // each ";"-separated part is parsed on its own, so "a;b;c"
                                        // yields up to three bindings, and parts the parser
                                        // rejects with null are dropped without discarding the
                                        // rest.
                                        if (extraBindings != null && !StringsKt.isBlank(extraBindings)) {
                                            // ignoreCase false and limit 0 split on every ";" with
                                            // no cap on the number of parts.
                                            Iterable parts = StringsKt.split(extraBindings, new String[]{";"}, false, 0);
                                            ArrayList parsed = new ArrayList<>();
                                            for (String part : (Iterable<String>) parts) {
                                                WidgetRange binding = WidgetRangeParser.parse(part);
                                                if (binding != null) {
                                                    parsed.add(binding);
                                                }
                                            }
                                            extras = parsed;
                                        } else {
                                            extras = EmptyList.INSTANCE;
                                        }
                                        // The indices are only checked to be non-negative here;
                                        // they are not compared with the page or cell counts.
                                        if (pageIndex >= 0 && cellIndex >= 0) {
                                            settingsStore.setDashboardWidget(dashboardActivity, pageIndex, cellIndex,
                                                    new DashboardWidget(type, faceId, unitKey, range, extras));
                                            dashboardActivity.reloadSettings();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 1: {
                Uri uri = (Uri) result;
                if (uri != null) {
                    // pendingIconPackage holds the package name set before the picker was launched.
                    // Without it, the image has no target and is ignored.
                    String pkg = dashboardActivity.pendingIconPackage;
                    if (pkg != null) {
                        // The pending package is cleared before decoding, so a failed import still
                        // uses it up, and a later image without a new request is ignored.
                        dashboardActivity.pendingIconPackage = null;
                        File iconDir = new File(dashboardActivity.getFilesDir(), "app_icons");
                        // The result of mkdirs is not checked; if the directory cannot be created,
                        // FileOutputStream throws and the catch below swallows the error.
                        iconDir.mkdirs();
                        // There is one file per package, so "com.example.app" maps to
                        // app_icons/com.example.app.png and picking again overwrites it.
                        File iconFile = new File(iconDir, pkg.concat(".png"));
                        try {
                            InputStream stream = dashboardActivity.getContentResolver().openInputStream(uri);
                            if (stream != null) {
                                Bitmap bitmap;
                                try {
                                    // decodeStream returns null for data it cannot decode, and
                                    // nothing is written in that case.
                                    bitmap = BitmapFactory.decodeStream(stream);
                                    if (bitmap != null) {
                                        // The output file is opened only after a successful
                                        // decode, so an undecodable image leaves any earlier icon
                                        // file untouched.
                                        FileOutputStream out = new FileOutputStream(iconFile);
                                        try {
                                            // PNG is lossless, so Bitmap.compress ignores the
                                            // quality value of 100.
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        } catch (Throwable th) {
                                            // closeFinally closes the stream and attaches any
                                            // close failure to th as a suppressed exception, the
                                            // same as Kotlin's use.
                                            CloseableKt.closeFinally(out, th);
                                            throw th;
                                        }
                                        CloseableKt.closeFinally(out, null);
                                        // recycle releases the pixel memory once the PNG has been
                                        // written.
                                        bitmap.recycle();
                                    }
                                } catch (Throwable th) {
                                    CloseableKt.closeFinally(stream, th);
                                    throw th;
                                }
                                CloseableKt.closeFinally(stream, null);
                                // A failed decode returns here, before the icon setting is
                                // changed.
                                if (bitmap == null) {
                                    return;
                                }
                            }
                            // The setting stores the absolute path with a "file:" prefix.
                            settingsStore.setCustomAppIcon(dashboardActivity, pkg, "file:" + iconFile.getAbsolutePath());
                            DashboardAdapter dashboardAdapter = dashboardActivity.verticalAdapter;
                            // An uninitialized verticalAdapter throws
                            // UninitializedPropertyAccessException, which the catch below
                            // swallows, after the icon setting has already been saved.
                            if (dashboardAdapter == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("verticalAdapter");
                                throw null;
                            }
                            AppGroupHolder appGroupHolder = dashboardAdapter.iconHolder;
                            // If no icon holder is bound, the saved icon is not refreshed here.
                            if (appGroupHolder != null) {
                                Context context = appGroupHolder.itemView.getContext();
                                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                                appGroupHolder.refreshAsync(context);
                            }
                        } catch (Exception e) {
                            // Failures while importing the image are ignored.
                        }
                    }
                }
                return;
            }
            default: {
                Uri uri = (Uri) result;
                if (uri != null) {
                    // Every wallpaper import writes the same wallpaper/bg.png, which replaces the
                    // previous image.
                    File wallpaperDir = new File(dashboardActivity.getFilesDir(), "wallpaper");
                    wallpaperDir.mkdirs();
                    File wallpaperFile = new File(wallpaperDir, "bg.png");
                    try {
                        InputStream stream = dashboardActivity.getContentResolver().openInputStream(uri);
                        if (stream != null) {
                            Bitmap bitmap;
                            try {
                                bitmap = BitmapFactory.decodeStream(stream);
                                if (bitmap != null) {
                                    FileOutputStream out = new FileOutputStream(wallpaperFile);
                                    try {
                                        // The quality value of 90 is ignored as well, because the
                                        // format is PNG.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                                    } catch (Throwable th) {
                                        CloseableKt.closeFinally(out, th);
                                        throw th;
                                    }
                                    CloseableKt.closeFinally(out, null);
                                    bitmap.recycle();
                                }
                            } catch (Throwable th) {
                                CloseableKt.closeFinally(stream, th);
                                throw th;
                            }
                            CloseableKt.closeFinally(stream, null);
                            if (bitmap == null) {
                                return;
                            }
                        }
                        // The "image:" prefix sets the saved path apart from the "color:" values
                        // written by DashboardEventHandler into the same wallpaper setting.
                        settingsStore.setWallpaper(dashboardActivity, "image:" + wallpaperFile.getAbsolutePath());
                        dashboardActivity.applyWallpaper();
                    } catch (Exception e) {
                        // Failures while importing the image are ignored.
                    }
                }
                return;
            }
        }
    }
}

/*
 * Hosts the dashboard: a vertical ViewPager2 whose pages come from a DashboardAdapter wired with
 * twelve callbacks into this activity. onCreate validates the layout, builds the pager and starts
 * ObdBridgeService as a foreground service. The holdActive flag is an edit mode that beginHold and
 * endHold toggle; onNewIntent, onBackPressed, onResume, onPause and reloadSettings each read it
 * and keep the pager's swipe input and the adapter's editing state in step with it. onResume
 * attaches the service's static listeners and registers two broadcast receivers, and onPause
 * detaches them, so updates arrive only while the activity is in the foreground. The same screen
 * can play a brand splash on its overlay and mirrors the chosen wallpaper onto the system
 * wallpaper.
 */
package com.renrira.revwatch;

import app.elvevia.BaseThemedActivity;
import app.elvevia.CellTapHandler;
import app.elvevia.DashboardAction;
import app.elvevia.DashboardEventHandler;
import app.elvevia.DashboardResultHandler;
import app.elvevia.GaugeConfigLauncher;
import app.elvevia.JsonConfigLambda;
import app.elvevia.RevWatchReceiver;
import app.elvevia.StatusReceiver;

import app.gauge.CarBrand;
import app.gauge.ConnectionConfig;

import app.ui.AppGroupHolder;
import app.ui.DashboardAdapter;
import app.ui.SplashAnimationListener;
import app.ui.SplashDelayAction;

import view.DashboardBinding;
import app.task.DelayedTask;

import pager.PageChangeListener;

import androidx.activity.result.contract.ActivityResultContracts;

import app.prefs.SettingsStore;

import kotlin.text.StringsKt;

import app.util.Dimensions;

import androidx.activity.result.ActivityResultLauncher;

import android.animation.ValueAnimator;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.renrira.revwatch.model.MetricSnapshot;
import com.renrira.revwatch.ui.BrandSplashOverlay;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

/** Landing screen hosting a vertical pager. */
public final class DashboardActivity extends BaseThemedActivity {
    /**
     * Null until onCreate finishes the view checks; each later access tests it and throws
     * UninitializedPropertyAccessException through the Kotlin intrinsic if it is still unset.
     */
    public DashboardBinding binding;
    /**
     * Created in onCreate after binding. Every method that reads it throws the same
     * uninitialized-property exception if it has not been set.
     */
    public DashboardAdapter verticalAdapter;
    /**
     * True while edit mode is on. While it is set the pager ignores swipes and the adapter is in
     * editing mode. onPause undoes those effects but leaves the flag set, so onResume can restore
     * them.
     */
    public boolean holdActive;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean snapshotPosted;
    /**
     * Set from the show_intro extra in onCreate or onNewIntent. onResume consumes it once and then
     * plays the brand splash.
     */
    public boolean showIntro;
    public final Json json = JsonKt.Json(Json.Default, JsonConfigLambda.ignoreUnknownKeys);
    public String pendingIconPackage;

    /**
     * Registration happens at field initialization, so it comes before the activity is started,
     * which registerForActivityResult requires. Each launcher sends its result to
     * DashboardResultHandler with its own index (0, 1, 2).
     */
    public final ActivityResultLauncher editWidgetLauncher =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new DashboardResultHandler(this, 0));
    /**
     * GetContent lets the user pick content and returns its Uri, or null if the picker is
     * cancelled, to handler index 1.
     */
    public final ActivityResultLauncher pickAppIconLauncher =
        registerForActivityResult(new ActivityResultContracts.GetContent(), new DashboardResultHandler(this, 1));
    public final ActivityResultLauncher pickWallpaperLauncher =
        registerForActivityResult(new ActivityResultContracts.GetContent(), new DashboardResultHandler(this, 2));

    public MetricSnapshot latestSnapshot;
    /**
     * Registered in onResume for the PLAY_OUTRO action and unregistered in onPause.
     */
    public final RevWatchReceiver outroReceiver = new RevWatchReceiver(0, this);
    /**
     * Registered in onResume for the STATUS action and unregistered in onPause.
     */
    public final StatusReceiver statusReceiver = new StatusReceiver(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Look up the required child views; a missing one is reported by its resource name
        View root = getLayoutInflater().inflate(R.layout.activity_dashboard, null, false);
        // missingId is moved to the next view just before each lookup. When a lookup fails, it
        // still holds that view's ID. For example, if vertical_pager is absent, execution falls
        // through to the final throw with R.id.vertical_pager.
        int missingId = R.id.brand_overlay;
        BrandSplashOverlay overlay = (BrandSplashOverlay) root.findViewById(R.id.brand_overlay);
        if (overlay != null) {
            missingId = R.id.status_text;
            if (root.findViewById(R.id.status_text) != null) {
                missingId = R.id.vertical_pager;
                ViewPager2 pager = (ViewPager2) root.findViewById(R.id.vertical_pager);
                if (pager != null) {
                    missingId = R.id.wallpaper_color;
                    View colorView = root.findViewById(R.id.wallpaper_color);
                    if (colorView != null) {
                        missingId = R.id.wallpaper_image;
                        ImageView imageView = (ImageView) root.findViewById(R.id.wallpaper_image);
                        if (imageView != null) {
                            // Reached only when all five views exist; the inflated root is used as
                            // a FrameLayout.
                            this.binding = new DashboardBinding((FrameLayout) root, overlay, pager, colorView, imageView);
                            // If a splash is requested, the overlay is made visible and fully
                            // opaque right away. This hides the dashboard until onResume starts
                            // the animation.
                            boolean byIntent = getIntent().getBooleanExtra("show_intro", false);
                            showIntro = byIntent;
                            if (byIntent) {
                                DashboardBinding binding = this.binding;
                                if (binding != null) {
                                    binding.overlay.setVisibility(View.VISIBLE);
                                    DashboardBinding binding2 = this.binding;
                                    if (binding2 != null) {
                                        binding2.overlay.setAlpha(1.0f);
                                    } else {
                                        // throwUninitializedPropertyAccessException always throws,
                                        // so the following throw null only satisfies the
                                        // compiler's flow check and never runs.
                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                            }
                            DashboardBinding binding3 = this.binding;
                            if (binding3 != null) {
                                // The content view is set before applyWallpaper, which reads and
                                // changes the bound wallpaper views.
                                setContentView(binding3.root);
                                applyWindowStyle();

                                applyWallpaper();

                                // Loaded once here and passed to the adapter only after the pager
                                // has been configured and the adapter attached.
                                final ConnectionConfig config = SettingsStore.INSTANCE.loadDashboardConfig(this);
                                // Every callback is bound to this activity. The integer given to
                                // DashboardAction and DashboardEventHandler picks which action
                                // each instance performs.
                                DashboardAdapter dashboardAdapter = new DashboardAdapter(new GaugeConfigLauncher(this), new CellTapHandler(this), new DashboardAction(this, 3), new DashboardEventHandler(this, 3),
                                        new DashboardEventHandler(this, 4), new DashboardAction(this, 4), new DashboardAction(this, 5), new DashboardAction(this, 6),
                                        new DashboardEventHandler(this, 5), new DashboardAction(this, 1), new DashboardEventHandler(this, 2), new DashboardAction(this, 2));
                                this.verticalAdapter = dashboardAdapter;
                                DashboardBinding binding4 = this.binding;
                                if (binding4 != null) {
                                    binding4.pager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
                                    DashboardBinding binding5 = this.binding;
                                    if (binding5 != null) {
                                        DashboardAdapter dashboardAdapter2 = this.verticalAdapter;
                                        if (dashboardAdapter2 != null) {
                                            binding5.pager.setAdapter(dashboardAdapter2);
                                            DashboardBinding binding6 = this.binding;
                                            if (binding6 != null) {
                                                // A limit of 1 keeps one page on each side of the
                                                // current page built while it is off screen.
                                                binding6.pager.setOffscreenPageLimit(1);
                                                DashboardBinding binding7 = this.binding;
                                                if (binding7 != null) {
                                                    // Mirrors holdActive, so swipes are off if edit mode
                                                    // is already on.
                                                    binding7.pager.setUserInputEnabled(!holdActive);
                                                    DashboardBinding binding8 = this.binding;
                                                    if (binding8 != null) {
                                                        PageChangeListener pageChangeListener = new PageChangeListener(this);
                                                        binding8.pager.registerOnPageChangeCallback(pageChangeListener);
                                                        DashboardAdapter dashboardAdapter3 = this.verticalAdapter;
                                                        if (dashboardAdapter3 != null) {
                                                            dashboardAdapter3.setPageConfig(config);
                                                            Intent intent = new Intent(this, ObdBridgeService.class);
                                                            intent.setAction("com.renrira.revwatch.START");
                                                            // Starts the data service with the START action. The
                                                            // platform requires a service started this way to
                                                            // call startForeground soon after, or the system
                                                            // stops it.
                                                            startForegroundService(intent);
                                                            return;
                                                        }
                                                        Intrinsics.throwUninitializedPropertyAccessException("verticalAdapter");
                                                        throw null;
                                                    }
                                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                    throw null;
                                                }
                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                throw null;
                                            }
                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                            throw null;
                                        }
                                        Intrinsics.throwUninitializedPropertyAccessException("verticalAdapter");
                                        throw null;
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                    }
                }
            }
        }
        // Reached only after a failed lookup; the message shows the missing view's resource name.
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A show_intro intent only arms the splash and shows the overlay. onResume, which runs
        // after onNewIntent, plays it, and the rest of the reset below is skipped.
        if (intent != null && intent.getBooleanExtra("show_intro", false)) {
            showIntro = true;
            DashboardBinding binding = this.binding;
            if (binding != null) {
                binding.overlay.setVisibility(View.VISIBLE);
                DashboardBinding binding2 = this.binding;
                if (binding2 != null) {
                    binding2.overlay.setAlpha(1.0f);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            }
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // For any other new intent, such as a repeat delivery from the launcher, edit mode and
        // icon-group editing are closed and the pager scrolls back to the first page with
        // animation.
        if (holdActive) {
            endHold();
        }
        DashboardAdapter dashboardAdapter = this.verticalAdapter;
        if (dashboardAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("verticalAdapter");
            throw null;
        }
        AppGroupHolder appGroupHolder = dashboardAdapter.iconHolder;
        if (appGroupHolder != null) {
            appGroupHolder.stopEditing();
        }
        DashboardBinding binding3 = this.binding;
        if (binding3 != null) {
            binding3.pager.setCurrentItem(0, true);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    /**
     * Does nothing if edit mode is already on. Otherwise it gives long-press haptic feedback,
     * locks pager swipes and switches the adapter into editing.
     */
    public final void beginHold() {
        if (holdActive) {
            return;
        }
        holdActive = true;
        DashboardBinding binding = this.binding;
        if (binding != null) {
            binding.root.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            DashboardBinding binding2 = this.binding;
            if (binding2 != null) {
                binding2.pager.setUserInputEnabled(false);
                DashboardAdapter dashboardAdapter = this.verticalAdapter;
                if (dashboardAdapter != null) {
                    dashboardAdapter.setEditing(true);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("verticalAdapter");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }

    /**
     * The reverse of beginHold and also idempotent. It restores swipes and turns adapter editing
     * off.
     */
    public final void endHold() {
        if (!holdActive) {
            return;
        }
        holdActive = false;
        DashboardBinding binding = this.binding;
        if (binding != null) {
            binding.pager.setUserInputEnabled(true);
            DashboardAdapter dashboardAdapter = this.verticalAdapter;
            if (dashboardAdapter != null) {
                dashboardAdapter.setEditing(false);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("verticalAdapter");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    /** Reloads the dashboard config into the adapter, keeping edit mode while a hold is active. */
    public final void reloadSettings() {
        ConnectionConfig config = SettingsStore.INSTANCE.loadDashboardConfig(this);
        DashboardAdapter dashboardAdapter = this.verticalAdapter;
        if (dashboardAdapter != null) {
            dashboardAdapter.setPageConfig(config);
            // Editing is applied again after the new config so that reloading does not leave a
            // held screen out of edit mode.
            if (holdActive) {
                DashboardAdapter dashboardAdapter2 = this.verticalAdapter;
                if (dashboardAdapter2 != null) {
                    dashboardAdapter2.setEditing(true);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("verticalAdapter");
                    throw null;
                }
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("verticalAdapter");
        throw null;
    }

    @Override
    public final void onBackPressed() {
        // Back is handled in layers: it first leaves edit mode, then closes icon-group editing if
        // stopEditing reports that it was open, then returns to page 0.
        if (holdActive) {
            endHold();
            return;
        }
        DashboardAdapter dashboardAdapter = this.verticalAdapter;
        if (dashboardAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("verticalAdapter");
            throw null;
        }
        AppGroupHolder appGroupHolder = dashboardAdapter.iconHolder;
        if (appGroupHolder != null ? appGroupHolder.stopEditing() : false) {
            return;
        }
        DashboardBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // On page 0 nothing happens. super.onBackPressed is never called, so Back never finishes
        // this activity.
        if (binding.pager.getCurrentItem() > 0) {
            DashboardBinding binding2 = this.binding;
            if (binding2 != null) {
                binding2.pager.setCurrentItem(0);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The config is reloaded each time the activity resumes.
        reloadSettings();
        // Restores the edit-mode effects that onPause turned off while holdActive stayed true.
        if (holdActive) {
            DashboardBinding binding = this.binding;
            if (binding != null) {
                binding.pager.setUserInputEnabled(false);
                DashboardAdapter dashboardAdapter = this.verticalAdapter;
                if (dashboardAdapter != null) {
                    dashboardAdapter.setEditing(true);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("verticalAdapter");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
        DashboardAdapter dashboardAdapter2 = this.verticalAdapter;
        if (dashboardAdapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("verticalAdapter");
            throw null;
        }
        AppGroupHolder appGroupHolder = dashboardAdapter2.iconHolder;
        if (appGroupHolder != null) {
            Context context = appGroupHolder.itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            // Refreshes the icon group with the holder's own view context.
            appGroupHolder.refreshAsync(context);
        }
        if (showIntro) {
            // Cleared first, so the splash plays only once per request.
            showIntro = false;
            ConnectionConfig config = SettingsStore.INSTANCE.loadDashboardConfig(this);
            DashboardBinding binding2 = this.binding;
            if (binding2 != null) {
                CarBrand brand = config.vehicleProfile.brand;
                BrandSplashOverlay overlay = binding2.overlay;
                overlay.getClass();
                Intrinsics.checkNotNullParameter(brand, "brand");
                // Stops any earlier run before the letters and indicator are reset to their
                // starting state.
                overlay.stopAnimations();
                overlay.setVisibility(View.VISIBLE);
                overlay.setAlpha(1.0f);
                ArrayList letters = overlay.buildLetters(brand);
                Iterator it = letters.iterator();
                while (it.hasNext()) {
                    TextView textView = (TextView) it.next();
                    // Each letter starts transparent and 12 dp below its resting place.
                    // SplashAnimationListener brings the letters in as the animation runs.
                    textView.setAlpha(0.0f);
                    Context context2 = overlay.getContext();
                    Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
                    textView.setTranslationY(Dimensions.dpToPx(context2, 12));
                }
                // The indicator starts collapsed horizontally and invisible.
                overlay.indicator.setScaleX(0.0f);
                overlay.indicator.setAlpha(0.0f);
                long startTime = System.currentTimeMillis();
                int count = letters.size();
                DecelerateInterpolator letterInterpolator = new DecelerateInterpolator(2.0f);
                AccelerateDecelerateInterpolator lineInterpolator = new AccelerateDecelerateInterpolator();
                // One 2400 ms animator drives the whole splash. A null interpolator makes the raw
                // fraction linear, and the listener applies the decelerate curve to the letters
                // and the accelerate-decelerate curve to the line.
                ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                animator.setDuration(2400L);
                animator.setInterpolator(null);
                animator.addUpdateListener(new SplashAnimationListener(count, letterInterpolator, letters, overlay, lineInterpolator));
                // The animator is kept on the overlay, and the delayed task is added to
                // pendingCallbacks, so the overlay tracks both.
                overlay.animator = animator;
                animator.start();
                SplashDelayAction runnable = new SplashDelayAction(startTime, overlay);
                DelayedTask delayedRunnable = new DelayedTask(12, runnable);
                overlay.pendingCallbacks.add(delayedRunnable);
                // Runs SplashDelayAction, which has the animation's start time, once the 2400 ms
                // animation has finished.
                overlay.postDelayed(delayedRunnable, 2400L);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        } else {
            DashboardBinding binding3 = this.binding;
            if (binding3 != null) {
                // Without a pending splash, the overlay is stopped and hidden. This clears an
                // overlay left visible by onStop or onCreate.
                binding3.overlay.stopAnimations();
                DashboardBinding binding4 = this.binding;
                if (binding4 != null) {
                    binding4.overlay.setVisibility(View.GONE);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
        // Static hooks on the service. Only the resumed instance receives snapshots and status,
        // and onPause sets them back to null.
        ObdBridgeService._snapshotListener = new DashboardEventHandler(this, 0);
        ObdBridgeService._statusListener = new DashboardEventHandler(this, 1);
        IntentFilter intentFilter = new IntentFilter("com.renrira.revwatch.STATUS");
        IntentFilter outroIntentFilter = new IntentFilter("com.renrira.revwatch.PLAY_OUTRO");
        // From API 33 a runtime-registered receiver must declare whether it is exported. Not
        // exported, other apps cannot deliver to these receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.statusReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(this.outroReceiver, outroIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.statusReceiver, intentFilter);
            registerReceiver(this.outroReceiver, outroIntentFilter);
        }
    }

    @Override
    public final void onPause() {
        if (holdActive) {
            // Edit mode is suspended but holdActive is kept, so onResume can bring it back.
            DashboardAdapter dashboardAdapter = this.verticalAdapter;
            if (dashboardAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("verticalAdapter");
                throw null;
            }
            dashboardAdapter.setEditing(false);
            DashboardBinding binding = this.binding;
            if (binding != null) {
                binding.pager.setUserInputEnabled(true);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
        DashboardAdapter dashboardAdapter2 = this.verticalAdapter;
        if (dashboardAdapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("verticalAdapter");
            throw null;
        }
        AppGroupHolder appGroupHolder = dashboardAdapter2.iconHolder;
        if (appGroupHolder != null) {
            appGroupHolder.stopEditing();
        }
        // Clearing the static listeners stops the service from calling into this activity while it
        // is paused.
        ObdBridgeService._snapshotListener = null;
        ObdBridgeService._statusListener = null;
        try {
            // unregisterReceiver throws if the receiver is not registered; that failure is
            // ignored.
            unregisterReceiver(this.statusReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(this.outroReceiver);
        } catch (Exception e) {
        }
        // super.onPause is called last, after all cleanup.
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // When this setting is on, a stopped dashboard is covered by the opaque overlay. The next
        // onResume hides it again unless a splash is pending.
        if (SettingsStore.INSTANCE.isScreenChargeControl(this)) {
            DashboardBinding binding = this.binding;
            if (binding != null) {
                binding.overlay.stopAnimations();
                DashboardBinding binding2 = this.binding;
                if (binding2 != null) {
                    binding2.overlay.setVisibility(View.VISIBLE);
                    DashboardBinding binding3 = this.binding;
                    if (binding3 != null) {
                        binding3.overlay.setAlpha(1.0f);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
    }

    /**
     * Reads the wallpaper preference. If it is unset, in-app backgrounds are hidden and the system
     * wallpaper is set to black. With "image:<path>" the file is decoded and shown. With
     * "color:<spec>", such as "color:#FF0000", a red fill is shown and a 1x1 red bitmap is built.
     * Any other value changes nothing.
     */
    public final void applyWallpaper() {
        Bitmap bitmap = null;
        String wallpaper = SettingsStore.INSTANCE.getPreferences(this).getString("wallpaper", null);
        if (wallpaper == null) {
            DashboardBinding binding = this.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding.imageView.setVisibility(View.GONE);
            DashboardBinding binding2 = this.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding2.colorView.setVisibility(View.GONE);
            // Opaque black: this 1x1 bitmap becomes the system
            // wallpaper below.
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLACK);
        } else if (StringsKt.startsWith(wallpaper, "image:", false)) {
            // decodeFile returns null if the path cannot be decoded. In that case the views stay
            // as they were and no system wallpaper is set.
            bitmap = BitmapFactory.decodeFile(StringsKt.removePrefix(wallpaper, "image:"));
            if (bitmap != null) {
                DashboardBinding binding3 = this.binding;
                if (binding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding3.imageView.setImageBitmap(bitmap);
                DashboardBinding binding4 = this.binding;
                if (binding4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding4.imageView.setVisibility(View.VISIBLE);
                DashboardBinding binding5 = this.binding;
                if (binding5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding5.colorView.setVisibility(View.GONE);
            }
        } else if (StringsKt.startsWith(wallpaper, "color:", false)) {
            try {
                // Color.parseColor throws IllegalArgumentException on an unknown spec. The catch
                // then leaves bitmap null, so neither the views nor the system wallpaper change.
                int color = Color.parseColor(StringsKt.removePrefix(wallpaper, "color:"));
                DashboardBinding binding6 = this.binding;
                if (binding6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding6.colorView.setBackgroundColor(color);
                DashboardBinding binding7 = this.binding;
                if (binding7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding7.colorView.setVisibility(View.VISIBLE);
                DashboardBinding binding8 = this.binding;
                if (binding8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding8.imageView.setVisibility(View.GONE);
                // A single pixel of the chosen color is enough for the system to fill the
                // wallpaper with it.
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(color);
            } catch (Exception e) {
                bitmap = null;
            }
        }
        // A null crop hint uses the whole bitmap, and true allows the wallpaper to be backed up.
        if (bitmap != null) {
            try {
                // FLAG_SYSTEM with FLAG_LOCK: both the home and
                // lock screens change. Any failure here, such as a missing permission, is ignored.
                WallpaperManager.getInstance(this).setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
            } catch (Exception e2) {
            }
        }
    }
}

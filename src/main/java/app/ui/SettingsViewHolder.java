/*
 * Holds the settings page's views, looked up by id once in the constructor, and the bound flag
 * that DashboardAdapter uses to wire listeners only once. adjustDpi is the only logic here. It
 * writes a new DPI to SettingsStore's preferences, shows the stored value, then recreates the
 * activity if the context is one.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrira.revwatch.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

import app.prefs.SettingsStore;
import androidx.recyclerview.widget.RecyclerView;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/** View holder for the settings page, including the DPI controls. */
public final class SettingsViewHolder extends RecyclerView.ViewHolder {
    public final TextView label;
    public final SwitchMaterial toggle;
    public final TextView subtitle;
    public final ImageView leftIcon;
    public final ImageView rightIcon;
    public final TextView dpiText;
    /**
     * DashboardAdapter sets this only after it has wired the listeners with a config present.
     */
    public boolean bound;

    public SettingsViewHolder(View v) {
        super(v);
        View labelView = v.findViewById(R.id.label);
        Intrinsics.checkNotNullExpressionValue(labelView, "findViewById(...)");
        label = (TextView) labelView;
        View toggleView = v.findViewById(R.id.toggle);
        Intrinsics.checkNotNullExpressionValue(toggleView, "findViewById(...)");
        toggle = (SwitchMaterial) toggleView;
        View subtitleView = v.findViewById(R.id.subtitle);
        Intrinsics.checkNotNullExpressionValue(subtitleView, "findViewById(...)");
        subtitle = (TextView) subtitleView;
        View leftView = v.findViewById(R.id.leftIcon);
        Intrinsics.checkNotNullExpressionValue(leftView, "findViewById(...)");
        leftIcon = (ImageView) leftView;
        View rightView = v.findViewById(R.id.rightIcon);
        Intrinsics.checkNotNullExpressionValue(rightView, "findViewById(...)");
        rightIcon = (ImageView) rightView;
        View dpiView = v.findViewById(R.id.dpiText);
        Intrinsics.checkNotNullExpressionValue(dpiView, "findViewById(...)");
        dpiText = (TextView) dpiView;
    }

    /** Shifts the stored DPI (or the device density if none is set) by delta,
     *  clamped to 120..640, then recreates the activity. */
    public final void adjustDpi(Context ctx, int delta) {
        SettingsStore store = SettingsStore.INSTANCE;
        int currentDpi = store.getCustomDpi(ctx);
        int densityDpi = ctx.getResources().getConfiguration().densityDpi;
        // A stored value of 0 or less falls back to the device density. For example, density 320
        // and delta +40 store 360, a stored 630 + 40 clamps to 640, and 130 - 40 clamps to 120.
        int dpi = RangesKt.coerceIn((currentDpi <= 0 ? densityDpi : currentDpi) + delta, 120, 640);
        store.getPreferences(ctx)
                .edit().putInt("custom_dpi", dpi)
                .apply();
        // The label shows the value read back through getCustomDpi, not the local dpi.
        // SharedPreferences.apply updates the in-memory values at once.
        int newDpi = store.getCustomDpi(ctx);
        dpiText.setText(String.valueOf(newDpi));
        {
            Activity activity = null;
            // With a non-Activity context, the new DPI is saved and shown, but nothing is
            // recreated.
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
            if (activity != null) activity.recreate();
        }
    }
}

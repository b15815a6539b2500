package app.ui;

import android.content.Context;
import android.widget.CompoundButton;

import app.prefs.SettingsStore;
import kotlin.jvm.internal.Intrinsics;

/** Kind 0 stores the screen charge control setting. */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckedChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        switch (kind) {
            case 0: {
                // Kind 0 needs target to be a Context; a mismatched target fails the cast with
                // ClassCastException.
                Context ctx = (Context) target;
                Intrinsics.checkNotNull(ctx);
                SettingsStore.INSTANCE.getPreferences(ctx)
                        .edit().putBoolean("screen_charge_control", isChecked)
                        .apply();
                break;
            }
        }
    }
}

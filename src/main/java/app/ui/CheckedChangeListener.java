package app.ui;

import android.content.Context;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import app.prefs.SettingsStore;
import N1.f_2;

/** Kind 0 stores the screen charge control setting; any other kind forwards
 *  the change to the chip's own listener. */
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
                // Kind 0 needs target to be a Context and any other kind needs a Chip; a
                // mismatched target fails the cast with ClassCastException.
                Context ctx = (Context) target;
                f_2.b(ctx);
                SettingsStore.INSTANCE.getPreferences(ctx)
                        .edit().putBoolean("screen_charge_control", isChecked)
                        .apply();
                break;
            }
            default: {
                Chip chip = (Chip) target;
                CompoundButton.OnCheckedChangeListener toggle =
                        chip.S;
                // When the chip has no listener in S the change is simply dropped, not treated as
                // an error.
                if (toggle != null) toggle.onCheckedChanged(v, isChecked);
                break;
            }
        }
    }
}

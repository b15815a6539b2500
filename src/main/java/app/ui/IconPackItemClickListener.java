/*
 * Applies an icon-pack drawable as an app's custom icon when its view is clicked. It stores a
 * reference string in SettingsStore under the app's package name, asks the owning holder to
 * refresh, then closes the picker dialog. Saving happens before the refresh is requested and
 * before the dialog is dismissed.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.View;

import app.iconpack.IconEntry;
import app.iconpack.IconPack;
import app.prefs.SettingsStore;

public final class IconPackItemClickListener implements View.OnClickListener {

    public final int variant;

    public final Context context;

    public final AppInfo app;

    public final IconPack pack;

    public final IconEntry entry;

    public final AppGroupHolder owner;

    public final Dialog dialog;

    public IconPackItemClickListener(Context context, AppInfo app, IconPack pack, IconEntry entry, AppGroupHolder owner, Dialog dialog, int variant) {
        this.variant = variant;
        this.context = context;
        this.app = app;
        this.pack = pack;
        this.entry = entry;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        SettingsStore store = SettingsStore.INSTANCE;
        switch (variant) {
            case 0:
                v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                String entryName = entry.name;
                // The reference is "iconpack:" + pack package + ":" + drawable name. For example,
                // pack com.example.icons and entry ic_clock give
                // "iconpack:com.example.icons:ic_clock".
                store.setCustomAppIcon(context, app.packageName, "iconpack:" + pack.packageName + ":" + entryName);
                owner.refreshAsync(context);
                dialog.dismiss();
                break;
            default:
                // Same steps as variant 0, including the haptic pulse and the same reference
                // format.
                v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                store.setCustomAppIcon(context, app.packageName, "iconpack:" + pack.packageName + ":" + entry.name);
                owner.refreshAsync(context);
                dialog.dismiss();
                break;
        }
    }
}

/*
 * Handles taps on the buttons of the per-app options dialog and the DPI input dialog, choosing
 * what to do from the action code fixed at construction. Codes 0 and 1 close the current dialog
 * and build a new rename or icon dialog. Buttons in those dialogs are again instances of this
 * class, with codes 3 and 2, so the listener chains into itself. Codes 2 to 4 change a stored
 * per-app setting through SettingsStore and then call refreshAsync on the AppGroupHolder. Any
 * other code reads, checks and saves a DPI value.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.elvevia.DialogActionListener;
import app.elvevia.DialogDismissListener;
import app.prefs.SettingsStore;
import app.util.Dimensions;
import app.dialogs.ListBuilder;

import com.renrira.revwatch.R;

import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AppActionListener implements View.OnClickListener {
    // Selects which button this listener serves (0-4 app actions, 5 DPI input)
    public final int action;
    public final Context context;
    /**
     * Holds an AppInfo for codes 0 to 4 and a SettingsViewHolder for the DPI code. onClick casts
     * it to match the code, so pairing the wrong object with a code fails with ClassCastException
     * on click.
     */
    public final Object app;
    public final Dialog dialog;
    /**
     * Holds an AppGroupHolder for codes 0 to 4, or the EditText with the DPI text for the DPI
     * code. onClick casts it the same way as app.
     */
    public final Object owner;

    /**
     * Builds the DPI listener with the code fixed at 5, which onClick handles in its default
     * branch. The text field is stored as owner and the settings holder as app.
     */
    public AppActionListener(EditText input, Context context, SettingsViewHolder holder, Dialog dialog) {
        this.action = 5;
        this.owner = input;
        this.context = context;
        this.app = holder;
        this.dialog = dialog;
    }

    /**
     * Builds an app-action listener. This constructor and the next store the same fields and
     * differ only in parameter order, so callers can use either.
     */
    public AppActionListener(Dialog dialog, AppGroupHolder owner, Context context, AppInfo app, int action) {
        this.action = action;
        this.dialog = dialog;
        this.owner = owner;
        this.context = context;
        this.app = app;
    }

    public AppActionListener(Dialog dialog, Context context, AppInfo app, AppGroupHolder owner, int action) {
        this.action = action;
        this.dialog = dialog;
        this.context = context;
        this.app = app;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Haptic feedback comes before any branch, so even a rejected DPI entry still gives a
        // click feel.
        view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
        // Codes 0 to 4 each end with return. Any value outside them, not only 5, falls into the
        // DPI branch.
        switch (this.action) {
            case 0: {
                final Dialog dialog = this.dialog;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                final AppGroupHolder appGroupHolder = (AppGroupHolder) this.owner;
                Intrinsics.checkNotNullParameter(appGroupHolder, "this$0");
                final Context ctx = this.context;
                Intrinsics.checkNotNullParameter(ctx, "$ctx");
                final AppInfo app = (AppInfo) this.app;
                Intrinsics.checkNotNullParameter(app, "$app");
                // The options dialog is closed before the rename dialog is built, so the two never
                // show at the same time.
                dialog.dismiss();
                final Dialog nameDialog = ListBuilder.createDialog(ctx);
                LinearLayout root = new LinearLayout(ctx);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setBackground(ctx.getDrawable(R.drawable.bg_glass));
                root.setPadding(Dimensions.dpToPx(ctx, 14), Dimensions.dpToPx(ctx, 12), Dimensions.dpToPx(ctx, 14), Dimensions.dpToPx(ctx, 12));
                TextView title = new TextView(ctx);
                title.setText("Renommer");
                title.setTextSize(10.0f);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(-9734776);
                title.setPadding(0, Dimensions.dpToPx(ctx, 2), 0, Dimensions.dpToPx(ctx, 8));
                root.addView(title);
                FrameLayout inputFrame = new FrameLayout(ctx);
                inputFrame.setBackground(ctx.getDrawable(R.drawable.badge_bg));
                inputFrame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                final EditText input = new EditText(ctx);
                input.setText(app.label);
                input.setTextColor(-920065);
                input.setHintTextColor(-9734776);
                // Fills the field with the current label and puts the cursor at its end. For an
                // 8-character label the cursor lands at index 8.
                input.setSelection(input.getText().length());
                input.setTextSize(12.0f);
                input.setSingleLine(true);
                input.setBackground(null);
                int pad = Dimensions.dpToPx(ctx, 12);
                input.setPadding(pad, Dimensions.dpToPx(ctx, 9), pad, Dimensions.dpToPx(ctx, 9));
                inputFrame.addView(input);
                root.addView(inputFrame);
                LinearLayout row = new LinearLayout(ctx);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rowLp.topMargin = Dimensions.dpToPx(ctx, 6);
                row.setLayoutParams(rowLp);
                TextView resetBtn = new TextView(ctx);
                resetBtn.setText("R\u00e9init.");
                resetBtn.setTextSize(10.0f);
                resetBtn.setTextColor(-38037);
                resetBtn.setGravity(Gravity.CENTER);
                resetBtn.setBackground(ctx.getDrawable(R.drawable.badge_bg));
                int bPad = Dimensions.dpToPx(ctx, 10);
                resetBtn.setPadding(bPad, Dimensions.dpToPx(ctx, 8), bPad, Dimensions.dpToPx(ctx, 8));
                // Reset reuses this class with code 3, bound to the new rename dialog rather than
                // the old one. Tapping it closes the rename dialog, clears the custom label and
                // refreshes.
                resetBtn.setOnClickListener(new AppActionListener(nameDialog, ctx, app, appGroupHolder, 3));
                // Width 0 with weight 1 on each of the three buttons splits the row into equal
                // thirds, whatever the length of their text.
                LinearLayout.LayoutParams resetLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                resetLp.setMarginEnd(Dimensions.dpToPx(ctx, 4));
                row.addView(resetBtn, resetLp);
                TextView cancelBtn = new TextView(ctx);
                cancelBtn.setText("Annuler");
                cancelBtn.setTextSize(10.0f);
                cancelBtn.setTextColor(-9734776);
                cancelBtn.setGravity(Gravity.CENTER);
                cancelBtn.setBackground(ctx.getDrawable(R.drawable.badge_bg));
                cancelBtn.setPadding(bPad, Dimensions.dpToPx(ctx, 8), bPad, Dimensions.dpToPx(ctx, 8));
                cancelBtn.setOnClickListener(new DialogDismissListener(nameDialog, 1));
                LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                cancelLp.setMarginEnd(Dimensions.dpToPx(ctx, 4));
                row.addView(cancelBtn, cancelLp);
                TextView okBtn = new TextView(ctx);
                okBtn.setText("OK");
                okBtn.setTextSize(10.0f);
                okBtn.setTextColor(-11938049);
                okBtn.setGravity(Gravity.CENTER);
                okBtn.setBackground(ctx.getDrawable(R.drawable.badge_bg));
                okBtn.setPadding(bPad, Dimensions.dpToPx(ctx, 8), bPad, Dimensions.dpToPx(ctx, 8));
                // OK hands the field, the app, the holder and the rename dialog to
                // DialogClickListener with code 0.
                okBtn.setOnClickListener(new DialogClickListener(input, ctx, app, appGroupHolder, nameDialog, 0));
                row.addView(okBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                root.addView(row);
                nameDialog.setContentView(root);
                ListBuilder.applyStyle(nameDialog, ctx);
                Window window = nameDialog.getWindow();
                if (window != null) {
                    // The window can be null, hence the check. Requesting a visible soft keyboard
                    // before show lets the user type at once.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
                nameDialog.show();
                return;
            }
            case 1: {
                final Dialog dialog = this.dialog;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                final AppGroupHolder appGroupHolder = (AppGroupHolder) this.owner;
                Intrinsics.checkNotNullParameter(appGroupHolder, "this$0");
                final Context ctx = this.context;
                Intrinsics.checkNotNullParameter(ctx, "$ctx");
                final AppInfo app = (AppInfo) this.app;
                Intrinsics.checkNotNullParameter(app, "$app");
                dialog.dismiss();
                final Dialog iconDialog = ListBuilder.createDialog(ctx);
                final LinearLayout root = new LinearLayout(ctx);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setBackground(ctx.getDrawable(R.drawable.bg_glass));
                int bPad = Dimensions.dpToPx(ctx, 10);
                root.setPadding(bPad, Dimensions.dpToPx(ctx, 12), bPad, Dimensions.dpToPx(ctx, 12));
                TextView title = new TextView(ctx);
                title.setText("Changer l'ic\u00f4ne");
                title.setTextSize(10.0f);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(-9734776);
                title.setPadding(0, Dimensions.dpToPx(ctx, 2), 0, Dimensions.dpToPx(ctx, 4));
                root.addView(title);
                // Builds the custom-image row. Its tap goes to DialogActionListener with code 3,
                // bound to this icon dialog, the holder and the app.
                View imageRow = AppGroupHolder.createButton(ctx, "Image personnalis\u00e9e", R.drawable.ic_material_symbols_image, 0, 0, 56);
                imageRow.setOnClickListener(new DialogActionListener(iconDialog, appGroupHolder, app, 3));
                root.addView(imageRow);
                SettingsStore settingsStore = SettingsStore.INSTANCE;
                String editPackageName = app.packageName;
                // Offer a reset only when a custom icon is set
                if (settingsStore.getCustomAppIcon(ctx, editPackageName) != null) {
                    View resetRow = AppGroupHolder.createButton(ctx, "R\u00e9initialiser", R.drawable.ic_material_symbols_restart_alt, -38037, -38037, 32);
                    // Code 2 bound to the icon dialog closes it, stores a null custom icon and
                    // refreshes.
                    resetRow.setOnClickListener(new AppActionListener(iconDialog, ctx, app, appGroupHolder, 2));
                    root.addView(resetRow);
                }
                // An indeterminate spinner is added last, as a placeholder while icon packs load.
                // AppLoader receives it and the root layout and passes both on to
                // PackLoadRunnable.
                final ProgressBar packsLoader = new ProgressBar(ctx);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.topMargin = Dimensions.dpToPx(ctx, 12);
                lp.bottomMargin = Dimensions.dpToPx(ctx, 8);
                packsLoader.setLayoutParams(lp);
                packsLoader.setIndeterminate(true);
                root.addView(packsLoader);
                iconDialog.setContentView(root);
                ListBuilder.applyStyle(iconDialog, ctx);
                iconDialog.show();
                // The dialog is shown first and the PackageManager query runs on a new thread, so
                // the UI thread is not blocked during the lookup. The result comes back by a post
                // on root.
                new Thread(new AppLoader(ctx, root, packsLoader, appGroupHolder, iconDialog, app)).start();
                return;
            }
            case 2: {
                Dialog dialog = this.dialog;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                Context ctx = this.context;
                Intrinsics.checkNotNullParameter(ctx, "$ctx");
                AppInfo app = (AppInfo) this.app;
                Intrinsics.checkNotNullParameter(app, "$app");
                AppGroupHolder appGroupHolder = (AppGroupHolder) this.owner;
                Intrinsics.checkNotNullParameter(appGroupHolder, "this$0");
                dialog.dismiss();
                SettingsStore settingsStore = SettingsStore.INSTANCE;
                String editPackageName = app.packageName;
                // Storing null as the icon clears the custom icon, and the refresh is requested
                // only after that write.
                settingsStore.setCustomAppIcon(ctx, editPackageName, null);
                appGroupHolder.refreshAsync(ctx);
                return;
            }
            case 3: {
                Dialog dialog = this.dialog;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                Context ctx = this.context;
                Intrinsics.checkNotNullParameter(ctx, "$ctx");
                AppInfo app = (AppInfo) this.app;
                Intrinsics.checkNotNullParameter(app, "$app");
                AppGroupHolder appGroupHolder = (AppGroupHolder) this.owner;
                Intrinsics.checkNotNullParameter(appGroupHolder, "this$0");
                dialog.dismiss();
                // Same as code 2 but for the custom label; the rename dialog's reset button
                // reaches this branch.
                SettingsStore.INSTANCE.setCustomAppLabel(ctx, app.packageName, null);
                appGroupHolder.refreshAsync(ctx);
                return;
            }
            case 4: {
                Dialog dialog = this.dialog;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                Context ctx = this.context;
                Intrinsics.checkNotNullParameter(ctx, "$ctx");
                AppInfo app = (AppInfo) this.app;
                Intrinsics.checkNotNullParameter(app, "$app");
                AppGroupHolder appGroupHolder = (AppGroupHolder) this.owner;
                Intrinsics.checkNotNullParameter(appGroupHolder, "this$0");
                dialog.dismiss();
                SettingsStore settingsStore = SettingsStore.INSTANCE;
                String packageName = app.packageName;
                Intrinsics.checkNotNullParameter(packageName, "packageName");
                SharedPreferences sharedPreferences = settingsStore.getPreferences(ctx);
                // The empty set is the fallback when hidden_apps has never been written.
                Set set = EmptySet.INSTANCE;
                Set<String> stored = sharedPreferences.getStringSet("hidden_apps", set);
                // The stored set is copied into a new LinkedHashSet because Android forbids
                // changing the set returned by getStringSet. Saving a new instance also makes the
                // change persist.
                LinkedHashSet linkedHashSet = new LinkedHashSet(stored != null ? stored : set);
                // Toggle the app's hidden state
                if (linkedHashSet.contains(packageName)) {
                    linkedHashSet.remove(packageName);
                } else {
                    linkedHashSet.add(packageName);
                }
                // Example: if hidden_apps holds only this package, the toggle removes it and an
                // empty set is saved. A second tap adds the package back.
                sharedPreferences.edit().putStringSet("hidden_apps", linkedHashSet).apply();
                appGroupHolder.refreshAsync(ctx);
                return;
            }
            default: {
                EditText input = (EditText) this.owner;
                Intrinsics.checkNotNullParameter(input, "$input");
                Context ctx = this.context;
                Intrinsics.checkNotNullParameter(ctx, "$ctx");
                SettingsViewHolder vh = (SettingsViewHolder) this.app;
                Intrinsics.checkNotNullParameter(vh, "this$0");
                Dialog dialog = this.dialog;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                // toIntOrNull gives null for empty text, non-digits or numbers past the int range.
                // In that case nothing is saved and the dialog stays open.
                Integer parsed = StringsKt.toIntOrNull(input.getText().toString());
                if (parsed != null) {
                    // Accept only DPI values from 100 to 800
                    IntProgression range = new IntRange(100, 800);
                    int intValue = parsed.intValue();
                    // Both bounds are inclusive, so 100 and 800 are accepted. A value such as 99
                    // or 801 is ignored and the dialog stays open.
                    if (100 <= intValue && intValue <= range.getLast()) {
                        SettingsStore settingsStore = SettingsStore.INSTANCE;
                        settingsStore.getPreferences(ctx).edit().putInt("custom_dpi", parsed.intValue()).apply();
                        // The shown value is read back from SettingsStore instead of being taken
                        // from the parsed number.
                        int newDpi = settingsStore.getCustomDpi(ctx);
                        vh.dpiText.setText(String.valueOf(newDpi));
                        dialog.dismiss();
                        // Only an Activity context can be recreated to rebuild its views. With any
                        // other context the value is saved and shown but the screen is left as it
                        // is.
                        if ((ctx instanceof Activity ? (Activity) ctx : null) != null) {
                            ((Activity) ctx).recreate();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}

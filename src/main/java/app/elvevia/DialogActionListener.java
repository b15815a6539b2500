/*
 * One click handler shared by several dialog and form controls, whose three stored references mean
 * something different for each kind. Kind 0 toggles an optional numeric input on or off. Kind 1
 * adds a secondary widget binding in the gauge editor, and kind 2 starts uninstalling an app. Kind
 * 3 asks for a custom app icon, and any other kind passes a colour string to a wallpaper callback.
 * Each branch casts the stored objects to the types its kind expects, so mismatched constructor
 * arguments fail with ClassCastException on click. Every branch gives a context-click haptic, and
 * all kinds except 0 dismiss their dialog before acting.
 */
package app.elvevia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.gauge.WidgetRange;
import app.gauge.WidgetType;
import app.ui.AppGroupHolder;
import app.ui.AppInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.renrira.revwatch.GaugeConfigActivity;
import com.renrira.revwatch.R;

public final class DialogActionListener implements View.OnClickListener {
    /**
     * Typed as KeyEvent.Callback so that an ImageView, a Dialog or an activity can all be stored
     * in this one field.
     */
    public final KeyEvent.Callback target;
    public final Object firstArg;
    public final Object secondArg;
    public final int kind;

    public DialogActionListener(KeyEvent.Callback target, Object firstArg, Object secondArg, int kind) {
        this.kind = kind;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ImageView imageView = (ImageView) this.target;
                Function0 callback = (Function0) this.firstArg;
                EditText editText = (EditText) this.secondArg;
                Intrinsics.checkNotNullParameter(imageView, "$toggle");
                Intrinsics.checkNotNullParameter(callback, "$onDisable");
                Intrinsics.checkNotNullParameter(editText, "$input");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                // The toggle's tag records whether the input is active. TRUE means on, so this
                // click turns it off. Any other tag, including none, means off, so the click turns
                // it on.
                if (Intrinsics.areEqual(imageView.getTag(), Boolean.TRUE)) {
                    // Turning off runs onDisable first. Then the text is cleared, the field is
                    // dimmed to 30% opacity and disabled, and the icon switches to add.
                    callback.invoke();
                    editText.setText("");
                    editText.setAlpha(0.3f);
                    editText.setEnabled(false);
                    imageView.setImageResource(R.drawable.ic_add);
                    imageView.setTag(Boolean.FALSE);
                    return;
                }
                // Turning on starts the field at "0", fully opaque, enabled and focused, and
                // switches the icon to remove.
                editText.setText("0");
                editText.setAlpha(1.0f);
                editText.setEnabled(true);
                editText.requestFocus();
                imageView.setImageResource(R.drawable.ic_remove);
                imageView.setTag(Boolean.TRUE);
                return;
            case 1:
                GaugeConfigActivity activity = (GaugeConfigActivity) this.target;
                WidgetType type = (WidgetType) this.firstArg;
                Dialog dialog = (Dialog) this.secondArg;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(type, "$wt");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                // The new binding holds the chosen type, an empty string and null, and is added to
                // extraBindings. The dialog closes before refreshTypeList redraws the list.
                activity.extraBindings.add(new WidgetRange(type, "", null));
                dialog.dismiss();
                activity.refreshTypeList();
                return;
            case 2:
                Dialog dialog2 = (Dialog) this.target;
                Context context = (Context) this.firstArg;
                AppInfo app = (AppInfo) this.secondArg;
                Intrinsics.checkNotNullParameter(dialog2, "$dialog");
                Intrinsics.checkNotNullParameter(context, "$ctx");
                Intrinsics.checkNotNullParameter(app, "$app");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                dialog2.dismiss();
                // ACTION_DELETE with a package: URI asks the system to uninstall that app, and the
                // user confirms the uninstall in the system's own screen.
                Intent intent = new Intent("android.intent.action.DELETE");
                intent.setData(Uri.fromParts("package", app.packageName, null));
                context.startActivity(intent);
                return;
            case 3:
                Dialog dialog3 = (Dialog) this.target;
                AppGroupHolder holder = (AppGroupHolder) this.firstArg;
                AppInfo menuApp = (AppInfo) this.secondArg;
                Intrinsics.checkNotNullParameter(dialog3, "$dialog");
                Intrinsics.checkNotNullParameter(holder, "this$0");
                Intrinsics.checkNotNullParameter(menuApp, "$app");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                dialog3.dismiss();
                // The icon listener is optional. When it is null the dialog still closes and
                // nothing else happens.
                Function1<? super String, Unit> listener = holder.onPickCustomIcon;
                if (listener != null) {
                    listener.invoke(menuApp.packageName);
                    return;
                }
                return;
            default:
                Dialog dialog4 = (Dialog) this.target;
                Function1 onWallpaperColor = (Function1) this.firstArg;
                String hex = (String) this.secondArg;
                Intrinsics.checkNotNullParameter(dialog4, "$dialog");
                Intrinsics.checkNotNullParameter(onWallpaperColor, "$onWallpaperColor");
                Intrinsics.checkNotNullParameter(hex, "$hex");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                dialog4.dismiss();
                // The colour string is handed to the callback unchanged, after the dialog has
                // closed.
                onWallpaperColor.invoke(hex);
                return;
        }
    }
}

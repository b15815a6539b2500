/*
 * Two static steps used together: createDialog makes the bare dialog, the caller sets its content,
 * then applyStyle sizes and dims its window.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import app.util.Dimensions;

/** Builds the small menu dialogs of the drawer and the settings page. */
public final class ListBuilder {
    private ListBuilder() {
    }

    /** A dialog without title that the back key or a touch outside closes. */
    public static Dialog createDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // Window features must be requested before any content is added, so this runs first, at
        // creation.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /** Transparent window 260dp wide, as high as its content, over a 0.6 dim; call after setContentView. */
    public static void applyStyle(Dialog dialog, Context context) {
        Window window = dialog.getWindow();
        // getWindow can return null, and the dialog is then left unstyled instead of failing.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(Dimensions.dpToPx(context, 260), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setDimAmount(0.6f);
        }
    }
}

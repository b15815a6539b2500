/*
 * Click handler that, after a haptic pulse, closes a QR scanner screen, stops editing in an app
 * group, or opens the setup screen, using the target object supplied at construction.
 */
package app.elvevia;

import android.content.Context;
import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.View;

import app.ui.AppGroupHolder;

import com.renrira.revwatch.QrScanActivity;
import com.renrira.revwatch.SetupActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Click handler whose target type depends on action: 0 QrScanActivity, 1 AppGroupHolder, and
 * any other value any Context. A target of another type fails the cast.
 */
public final class GenericClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public GenericClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object target = this.target;
        switch (this.action) {
            case 0:
                QrScanActivity qrScanActivity = (QrScanActivity) target;
                // The cast comes before the null check, so a wrong type throws ClassCastException,
                // while a null target passes the cast and throws here.
                Intrinsics.checkNotNullParameter(qrScanActivity, "this$0");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                qrScanActivity.finish();
                return;
            case 1:
                AppGroupHolder appGroupHolder = (AppGroupHolder) target;
                Intrinsics.checkNotNullParameter(appGroupHolder, "this$0");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                appGroupHolder.stopEditing();
                return;
            default:
                // Here the pulse fires before the cast, so feedback is given even if the target
                // then fails the cast.
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                Context context = (Context) target;
                // Starts the setup screen from the given context.
                context.startActivity(new Intent(context, SetupActivity.class));
                return;
        }
    }
}

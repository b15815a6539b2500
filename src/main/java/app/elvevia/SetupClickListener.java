/*
 * Click handler for the setup screen: each press gives a context-click haptic pulse, then the
 * activity steps back, steps forward or runs its connection test, chosen by action.
 */
package app.elvevia;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.renrira.revwatch.SetupActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SetupClickListener implements View.OnClickListener {
    /**
     * 0 goes back, 1 goes forward, and any other value runs the connection test.
     */
    public final int action;
    public final SetupActivity activity;

    public SetupClickListener(SetupActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SetupActivity setupActivity = this.activity;
        switch (this.action) {
            case 0:
                // Throws if the constructor was given a null activity, before the pulse.
                Intrinsics.checkNotNullParameter(setupActivity, "this$0");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                setupActivity.goBack();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(setupActivity, "this$0");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                setupActivity.goForward();
                return;
            default:
                Intrinsics.checkNotNullParameter(setupActivity, "this$0");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                setupActivity.runConnectionTest();
                return;
        }
    }
}

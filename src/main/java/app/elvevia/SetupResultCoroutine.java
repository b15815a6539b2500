/*
 * A coroutine body that records the outcome of the setup connection test, with ok choosing the
 * branch. On success it marks the line as succeeded, sets testPassed, hides testProgress, and
 * shows the success text in the success color. It then refreshes the next button, plays a confirm
 * haptic, and schedules a ScheduledRunnable on the root view 800 ms later. On failure it marks the
 * line failed with the unknown-device text and shows the failure status. invoke makes a fresh
 * instance through create and returns invokeSuspend's value directly.
 */
package app.elvevia;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.databinding.SetupBinding;
import app.common.ScheduledRunnable;
import com.renrira.revwatch.R;
import com.renrira.revwatch.SetupActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class SetupResultCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * true takes the success branch and false the unknown-device failure branch.
     */
    public final boolean ok;
    public final SetupActivity activity;
    public final TextView line;

    public SetupResultCoroutine(boolean ok, SetupActivity activity, TextView line, Continuation continuation) {
        super(2, continuation);
        this.ok = ok;
        this.activity = activity;
        this.line = line;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // invokeSuspend's value is passed through: a Boolean from postDelayed on success, Unit on failure.
        return ((SetupResultCoroutine) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SetupResultCoroutine(this.ok, this.activity, this.line, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        Object result;
        if (this.ok) {
            SetupActivity.markSucceeded(this.activity, this.line);
            this.activity.testPassed = true;
            SetupBinding binding = this.activity.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // GONE, so the bar also gives up its layout space.
            binding.testProgress.setVisibility(View.GONE);
            SetupBinding binding2 = this.activity.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            SetupActivity setupActivity = this.activity;
            String message = setupActivity.getString(R.string.setup_test_success);
            binding2.testStatus.setText(message);
            SetupBinding binding3 = this.activity.binding;
            if (binding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            SetupActivity setupActivity2 = this.activity;
            // ContextCompat.getColor resolves the color resource against the activity's context.
            int color = ContextCompat.getColor(setupActivity2, R.color.setup_success);
            binding3.testStatus.setTextColor(color);
            this.activity.updateNextButton();
            SetupBinding binding4 = this.activity.binding;
            if (binding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // The confirm haptic plays only on the success branch, after the status text and
            // button are updated.
            binding4.rootView.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
            SetupBinding binding5 = this.activity.binding;
            if (binding5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            SetupActivity setupActivity3 = this.activity;
            // postDelayed returns true when the runnable was queued, and that Boolean becomes the
            // coroutine's result.
            result = binding5.rootView.postDelayed(new ScheduledRunnable(11, setupActivity3), 800L);
        } else {
            SetupActivity setupActivity4 = this.activity;
            String reason = setupActivity4.getString(R.string.setup_test_unknown_device);
            Intrinsics.checkNotNullExpressionValue(reason, "getString(...)");
            // The order matches SetupErrorCoroutine: markFailed for the line first, then
            // showFailureStatus.
            SetupActivity.markFailed(setupActivity4, this.line, reason);
            SetupActivity.showFailureStatus(this.activity);
            result = Unit.INSTANCE;
        }
        return result;
    }
}

package app.elvevia;

import android.widget.TextView;

import com.renrira.revwatch.SetupActivity;

import elm327.TransportError;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that reports a transport failure. Its message is shown on the version text as a
 * failure, then the failure status is shown.
 */
public final class SetupErrorCoroutine extends F1.i implements Function2 {
    public final SetupActivity $this_run;
    public final TextView $versionText;
    public final D.k_2 $result;

    public SetupErrorCoroutine(SetupActivity setupActivity, TextView textView, D.k_2 result, Continuation continuation) {
        super(continuation);
        this.$this_run = setupActivity;
        this.$versionText = textView;
        this.$result = result;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        SetupErrorCoroutine coroutine = (SetupErrorCoroutine) i((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.k(unit);
        return unit;
    }

    @Override
    public final Continuation i(Object obj, Continuation continuation) {
        TextView textView = this.$versionText;
        D.k_2 result = this.$result;
        // Every new instance carries the same captured result.
        return new SetupErrorCoroutine(this.$this_run, textView, result, continuation);
    }

    @Override
    public final Object k(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        z.c_2.X(obj);
        // $result must be a TransportError. Any other D.k_2 throws ClassCastException here.
        String message = ((TransportError) this.$result).message;
        SetupActivity setupActivity = this.$this_run;
        SetupActivity.markFailed(setupActivity, this.$versionText, message);
        SetupActivity.showFailureStatus(setupActivity);
        return Unit.INSTANCE;
    }
}

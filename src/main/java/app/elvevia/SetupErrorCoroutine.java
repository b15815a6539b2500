package app.elvevia;

import android.widget.TextView;

import com.renrira.revwatch.SetupActivity;

import elm327.TransportError;
import elm327.TransportResult;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that reports a transport failure. Its message is shown on the version text as a
 * failure, then the failure status is shown.
 */
public final class SetupErrorCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SetupActivity $this_run;
    public final TextView $versionText;
    public final TransportResult $result;

    public SetupErrorCoroutine(SetupActivity setupActivity, TextView textView, TransportResult result, Continuation continuation) {
        super(2, continuation);
        this.$this_run = setupActivity;
        this.$versionText = textView;
        this.$result = result;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        SetupErrorCoroutine coroutine = (SetupErrorCoroutine) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        TextView textView = this.$versionText;
        TransportResult result = this.$result;
        // Every new instance carries the same captured result.
        return new SetupErrorCoroutine(this.$this_run, textView, result, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // $result must be a TransportError. Any other TransportResult throws ClassCastException here.
        String message = ((TransportError) this.$result).message;
        SetupActivity setupActivity = this.$this_run;
        SetupActivity.markFailed(setupActivity, this.$versionText, message);
        SetupActivity.showFailureStatus(setupActivity);
        return Unit.INSTANCE;
    }
}

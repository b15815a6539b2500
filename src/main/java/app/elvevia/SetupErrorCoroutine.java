/*
 * invoke builds a fresh instance through create for the continuation it is given, then runs
 * invokeSuspend once with Unit, so the body runs to the end without suspending. The body reads the
 * TransportError message from result, passes it to SetupActivity.markFailed for the line, and then
 * calls showFailureStatus. The activity, line and result given at construction are carried
 * unchanged into every instance that create makes.
 */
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
 * Coroutine body that reports a transport failure. Its message is shown under the test line, marked
 * as a failure, then the failure status is shown.
 */
public final class SetupErrorCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SetupActivity activity;
    public final TextView line;
    /**
     * Whatever the declared type, the body casts this value to TransportError.
     */
    public final TransportResult result;

    public SetupErrorCoroutine(SetupActivity activity, TextView line, TransportResult result, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.line = line;
        this.result = result;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        SetupErrorCoroutine coroutine = (SetupErrorCoroutine) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        // invokeSuspend's return value is discarded, and invoke always returns Unit.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        TextView line = this.line;
        TransportResult result = this.result;
        return new SetupErrorCoroutine(this.activity, line, result, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // throwOnFailure rethrows only if the value is a failed Result; invoke always passes Unit,
        // so it returns normally here.
        ResultKt.throwOnFailure(obj);
        // result must be a TransportError. Any other TransportResult throws ClassCastException here.
        String message = ((TransportError) this.result).message;
        SetupActivity setupActivity = this.activity;
        // The line is marked failed before the overall failure status is shown.
        SetupActivity.markFailed(setupActivity, this.line, message);
        SetupActivity.showFailureStatus(setupActivity);
        return Unit.INSTANCE;
    }
}

package app.elvevia;

import android.widget.TextView;

import com.renrira.revwatch.SetupActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that marks the test line as succeeded through the activity. It never suspends,
 * so it finishes in one call to invokeSuspend.
 */
public final class SetupStepCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SetupActivity activity;
    public final TextView line;

    public SetupStepCoroutine(SetupActivity activity, TextView line, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.line = line;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // Each launch gets a fresh instance from create that carries the same activity and view.
        SetupStepCoroutine coroutine = (SetupStepCoroutine) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SetupStepCoroutine(this.activity, this.line, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // This touches a view, so it must run on the main thread.
        SetupActivity.markSucceeded(this.activity, this.line);
        return Unit.INSTANCE;
    }
}

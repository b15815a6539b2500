package app.elvevia;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renrira.revwatch.R;
import com.renrira.revwatch.SetupActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that colors the test line with a color resource resolved through the activity.
 * It never suspends, so one call to invokeSuspend finishes it.
 */
public final class TextColorCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SetupActivity activity;
    public final TextView line;

    public TextColorCoroutine(SetupActivity activity, TextView line, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.line = line;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // create makes a fresh instance bound to the new continuation, so each launch runs with its own
        // state.
        TextColorCoroutine coroutine = (TextColorCoroutine) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new TextColorCoroutine(this.activity, this.line, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        SetupActivity setupActivity = this.activity;
        // This sets a TextView, so it must run on the main thread that owns the view.
        int color = ContextCompat.getColor(setupActivity, R.color.colorOnSurface);
        this.line.setTextColor(color);
        return Unit.INSTANCE;
    }
}

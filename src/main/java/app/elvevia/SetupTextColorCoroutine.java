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
 * Coroutine body that sets the test line color from a color resource looked up through the
 * activity. It completes without suspending.
 */
public final class SetupTextColorCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SetupActivity activity;
    public final TextView line;

    public SetupTextColorCoroutine(SetupActivity activity, TextView line, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.line = line;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // create builds a new instance tied to the given continuation, so launches never share state.
        SetupTextColorCoroutine coroutine = (SetupTextColorCoroutine) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SetupTextColorCoroutine(this.activity, this.line, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        SetupActivity setupActivity = this.activity;
        // This changes a TextView, so the launching scope must dispatch to the main thread.
        int color = ContextCompat.getColor(setupActivity, R.color.colorOnSurface);
        this.line.setTextColor(color);
        return Unit.INSTANCE;
    }
}

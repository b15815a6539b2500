package app.task;

import kotlin.jvm.functions.Function0;

/** Runnable posted with a delay; kind 12 runs the wrapped action. */
public final class DelayedTask implements Runnable {
    public final int kind;
    public final Function0 action;

    public DelayedTask(int kind, Function0 action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void run() {
        action.invoke();
    }
}

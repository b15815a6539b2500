package app.elvevia;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * A no-op lambda that only returns {@link Unit}.
 */
public final class EmptyAction extends Lambda implements Function0 {
    /**
     * Shared instance. Arity 0 matches Function0, so invoke takes no arguments.
     */
    public static final EmptyAction EMPTY = new EmptyAction(0);

    @Override
    public final Object invoke() { return Unit.INSTANCE; }

    public EmptyAction(int arity) { super(arity); }
}

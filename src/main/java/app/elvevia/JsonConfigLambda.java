/*
 * Four shared one-argument Kotlin lambdas whose int kind picks the body. Kinds 1 and 2 cast their
 * argument to WidgetRange and return the result of its serialize(). Kind 0 receives a kotlinx
 * JsonBuilder and turns on ignoreUnknownKeys, and every other kind turns off pretty printing on
 * the builder. Each returns Unit when it configures a builder.
 */
package app.elvevia;

import app.gauge.WidgetRange;

import kotlin.Unit;
import kotlinx.serialization.json.JsonBuilder;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Shared one-argument lambdas: two Json builder configurations and two mappers that
 * serialize a {@link WidgetRange}. The kind selects the body.
 */
public final class JsonConfigLambda extends Lambda implements Function1 {
    /**
     * Kind 3 falls to the default branch, which sets prettyPrint to false so the JSON is written
     * without added line breaks or indentation.
     */
    public static final JsonConfigLambda compactPrint      = new JsonConfigLambda(1, 3);
    /**
     * Kinds 2 and 1 run identical bodies, so serializeBinding and serializeRange give the same
     * output for the same WidgetRange.
     */
    public static final JsonConfigLambda serializeBinding  = new JsonConfigLambda(1, 2);
    public static final JsonConfigLambda serializeRange    = new JsonConfigLambda(1, 1);
    /**
     * With ignoreUnknownKeys on, decoding skips JSON fields the target class does not declare
     * instead of throwing.
     */
    public static final JsonConfigLambda ignoreUnknownKeys = new JsonConfigLambda(1, 0);

    public final int kind;

    public JsonConfigLambda(int arity, int kind) { super(arity); this.kind = kind; }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 1 -> { WidgetRange it = (WidgetRange) arg;
                Intrinsics.checkNotNullParameter(it, "it");
                return it.serialize(); }
            case 2 -> { WidgetRange it = (WidgetRange) arg;
                Intrinsics.checkNotNullParameter(it, "it");
                return it.serialize(); }
            case 0 -> { JsonBuilder receiver = (JsonBuilder) arg;
                Intrinsics.checkNotNullParameter(receiver, "$this$Json");
                receiver.setIgnoreUnknownKeys(true);
                return Unit.INSTANCE; }
            default -> { JsonBuilder receiver = (JsonBuilder) arg;
                Intrinsics.checkNotNullParameter(receiver, "$this$Json");
                receiver.setPrettyPrint(false);
                return Unit.INSTANCE; }
        }
    }
}

/*
 * A serialization error that keeps the list of missing fields along with the message and cause;
 * the list must be non-null.
 */
package errors;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.SerializationException;

import java.util.List;

public final class MissingFieldsException extends SerializationException {
    public final List missingFields;

    public MissingFieldsException(List missingFields, String message, Throwable cause) {
        super(message, cause);
        Intrinsics.checkNotNullParameter(missingFields, "missingFields");
        this.missingFields = missingFields;
    }
}

package errors;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class MissingFieldsException extends SchemaException {
    public final List missingFields;

    public MissingFieldsException(List missingFields, String message, MissingFieldsException cause) {
        // missingFields must not be null; message and cause go to the parent class.
        Intrinsics.checkNotNullParameter(missingFields, "missingFields");
        super(message, cause);
        this.missingFields = missingFields;
    }
}

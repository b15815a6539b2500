package errors;

public class SimpleSchemaException extends SchemaException {
    /**
     * Carries only a message, with no field list or cause.
     */
    public SimpleSchemaException(String message) {
        super(message);
    }
}

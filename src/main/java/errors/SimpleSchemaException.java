/*
 * A serialization error that holds only a message.
 */
package errors;

import kotlinx.serialization.SerializationException;

public class SimpleSchemaException extends SerializationException {
    public SimpleSchemaException(String message) {
        super(message);
    }
}

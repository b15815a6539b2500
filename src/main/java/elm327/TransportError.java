package elm327;

/**
 * The link could not be opened; message says why, shown to the user as it is.
 */
public final class TransportError extends TransportResult {

  public final String message;

  public TransportError(String message) {
    this.message = message;
  }
}

package elm327;

/**
 * What opening the link to the adapter gave: {@link TransportOpened} or {@link TransportError}.
 */
public abstract class TransportResult {

  TransportResult() {
  }
}

package elm327;

/**
 * The link is open; the transport is ready for the driver.
 */
public final class TransportOpened extends TransportResult {

  public final Transport transport;

  public TransportOpened(Transport transport) {
    this.transport = transport;
  }
}

/*
 * Transport over a connected Bluetooth socket's input and output streams. write sends and flushes
 * a whole buffer. read polls the input every millisecond until bytes arrive or its timeout passes.
 * Every transfer and failure is reported through AppLog.transfer.
 */
package elm327;

import kotlin.jvm.internal.Intrinsics;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public final class SocketTransport implements Transport {
  
  public final BluetoothSocket socket;
  public final InputStream input;
  public final OutputStream output;

  public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

  public SocketTransport(BluetoothSocket socket) throws IOException {
    super();
    this.socket = socket;
    InputStream stream = socket.getInputStream();
    Intrinsics.checkNotNullExpressionValue(stream, "getInputStream(...)");
    input = stream;
    OutputStream out = socket.getOutputStream();
    Intrinsics.checkNotNullExpressionValue(out, "getOutputStream(...)");
    this.output = out;
  }

  public final int write(byte[] data) {
    OutputStream out = output;

    try {
      out.write(data);
      out.flush();
      AppLog.transfer("TX", data.length, 0, null);
      return data.length;
    } catch (Exception e) {
      AppLog.transfer("TX", 0, 0, e.getClass().getSimpleName() + ": " + e.getMessage());
      // The original exception, such as an IOException, is rethrown unchanged without being
      // declared. Elm327Driver.initialize therefore sees write failures as IOException.
      throw sneakyThrow(e);
    }
  }

  /**
   * Returns the number of bytes placed at the start of buffer. It returns 0 when the timeout
   * passes, when available() or read() fails, or when the thread is interrupted, so callers can't
   * tell these cases apart.
   */
  public final int read(byte[] buffer, int timeoutMs) {
    InputStream stream = this.input;
    Intrinsics.checkNotNullParameter(buffer, "buffer");
    long deadline = System.currentTimeMillis() + timeoutMs;

    while (System.currentTimeMillis() < deadline) {
      int available;
      try {
        available = stream.available();
      } catch (Exception e) {
        AppLog.transfer("RX", 0, 0, e.getClass().getSimpleName() + ": " + e.getMessage());
        return 0;
      }

      if (available > 0) {
        int bytesRead;
        try {
          // The read asks for no more than available() reports, so stream.read returns at once
          // instead of blocking past the deadline.
          bytesRead = stream.read(buffer, 0, Math.min(buffer.length, available));
        } catch (Exception e) {
          AppLog.transfer("RX", 0, 0, e.getClass().getSimpleName() + ": " + e.getMessage());
          return 0;
        }

        if (bytesRead > 0) {
          AppLog.transfer("RX", bytesRead, 0, null);
          return bytesRead;
        }
      }

      try {
        Thread.sleep(1L);
      } catch (InterruptedException e) {
        // An interrupt ends the wait early, and the call then reports a timeout and returns 0.
        break;
      }
    }

    AppLog.transfer("RX", 0, timeoutMs, null);
    return 0;
  }

  // Relance l'exception telle quelle sans la déclarer
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stands for an ELM327 OBD-II Bluetooth adapter plugged into a running car (ISO 15765-4 CAN,
 * 11 bit, 500 kbaud). It answers the AT commands and the mode 01 PID requests the app's driver
 * sends, from an engine state it computes over time, each value encoded as SAE J1979 says.
 * It talks through Robolectric's Bluetooth socket: it reads what the app writes from
 * ShadowBluetoothSocket's output-stream sink and answers into its input-stream feeder.
 * Robolectric's ShadowBluetoothDevice hands out one shared socket, so the stand-in attaches to
 * that socket; once the app closes it, or after {@link #drop()}, it attaches to a fresh one, as a
 * real adapter accepts a new connection once the old link is gone. {@link #unplug()} ends it.
 */
public final class Elm327StandIn {

  public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

  /** The adapter's answer to ATI; another text makes it a device that is not an ELM327. */
  public final String identity;
  private final BluetoothDevice device;
  private volatile Thread worker;
  private volatile BluetoothSocket socket;
  private final long startMs = System.currentTimeMillis();
  private volatile double frozenAtSec = -1;

  // Settings the AT commands change.
  private boolean echo = true;
  private boolean spaces = true;
  private boolean linefeeds;
  private boolean headers;
  private boolean searched;

  /** Commands received, in order (without the final CR). */
  public final List<String> received = Collections.synchronizedList(new ArrayList<>());

  private Elm327StandIn(BluetoothDevice device, String identity) {
    this.device = device;
    this.identity = identity;
  }

  /**
   * A paired adapter named {@code name} at {@code mac}, answering ATI with {@code identity},
   * attached to the socket the app will open to it. The app needs BLUETOOTH_CONNECT granted.
   */
  public static Elm327StandIn pairAndPlugIn(BluetoothAdapter adapter, String mac, String name, String identity) {
    shadowOf(adapter).setEnabled(true);
    BluetoothDevice device = adapter.getRemoteDevice(mac);
    shadowOf(device).setName(name);
    shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
    Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
    bonded.add(device);
    shadowOf(adapter).setBondedDevices(bonded);
    Elm327StandIn standIn = new Elm327StandIn(device, identity);
    standIn.attach();
    return standIn;
  }

  public static Elm327StandIn pairAndPlugIn(BluetoothAdapter adapter, String mac) {
    return pairAndPlugIn(adapter, mac, "OBDII ELM327", "ELM327 v1.5");
  }

  /** The socket currently attached (the one the app gets for this device). */
  public BluetoothSocket socket() {
    return socket;
  }

  /** Stops the engine clock at {@code seconds} after power-up, so readings stay fixed. */
  public void freezeAt(double seconds) {
    frozenAtSec = seconds;
  }

  /**
   * The link drops (the adapter is unplugged or goes out of range): the app's next write fails.
   * The adapter is then ready on a new socket for the app's reconnection.
   */
  public synchronized void drop() throws IOException {
    detach();
    ShadowBluetoothDevice.reset();
    attach();
  }

  /** Ends the stand-in's thread and closes its ends of the pipes. */
  public synchronized void unplug() throws IOException {
    detach();
  }

  private void detach() throws IOException {
    Thread t = worker;
    worker = null;
    if (t != null) {
      t.interrupt();
      try {
        t.join(1000);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    BluetoothSocket s = socket;
    if (s != null) {
      // What the app wrote before the link went down did reach the adapter.
      InputStream fromApp = shadowOf(s).getOutputStreamSink();
      StringBuilder line = new StringBuilder();
      while (fromApp.available() > 0) {
        char c = (char) fromApp.read();
        if (c == '\r') {
          received.add(line.toString().trim());
          line.setLength(0);
        } else if (c != '\n') {
          line.append(c);
        }
      }
      fromApp.close();
      shadowOf(s).getInputStreamFeeder().close();
    }
  }

  private void attach() {
    try {
      socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    InputStream fromApp = shadowOf(socket).getOutputStreamSink();
    OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
    echo = true;
    spaces = true;
    linefeeds = false;
    headers = false;
    searched = false;
    BluetoothSocket attached = socket;
    Thread t = new Thread(() -> serve(attached, fromApp, toApp), "elm327-stand-in");
    t.setDaemon(true);
    worker = t;
    t.start();
  }

  private void serve(BluetoothSocket attached, InputStream fromApp, OutputStream toApp) {
    StringBuilder line = new StringBuilder();
    byte[] buf = new byte[256];
    boolean wasConnected = false;
    try {
      while (worker == Thread.currentThread()) {
        // available() never throws on a live pipe, unlike a blocking read whose writer thread ended.
        int n = fromApp.available();
        if (n <= 0) {
          // Once the app has closed the socket it connected, the adapter waits for a new
          // connection, on a fresh socket since Robolectric shares one per process.
          if (attached.isConnected()) {
            wasConnected = true;
          } else if (wasConnected) {
            synchronized (this) {
              if (worker == Thread.currentThread()) {
                ShadowBluetoothDevice.reset();
                attach();
              }
            }
            return;
          }
          Thread.sleep(2);
          continue;
        }
        n = fromApp.read(buf, 0, Math.min(n, buf.length));
        for (int i = 0; i < n; i++) {
          char c = (char) buf[i];
          if (c == '\r') {
            String cmd = line.toString();
            line.setLength(0);
            received.add(cmd.trim());
            String reply = (echo ? cmd + "\r" : "") + answer(cmd.trim().toUpperCase(Locale.ROOT)) + "\r>";
            toApp.write((linefeeds ? reply.replace("\r", "\r\n") : reply).getBytes(StandardCharsets.US_ASCII));
            toApp.flush();
          } else if (c != '\n') {
            line.append(c);
          }
        }
      }
    } catch (IOException | InterruptedException e) {
      // the link is gone
    }
  }

  private String answer(String cmd) {
    String c = cmd.replace(" ", "");
    if (c.startsWith("AT")) {
      switch (c) {
        case "ATZ":
        case "ATWS":
          echo = true;
          spaces = true;
          headers = false;
          searched = false;
          return "\r" + identity;
        case "ATI":
          return identity;
        case "ATE0": echo = false; return "OK";
        case "ATE1": echo = true; return "OK";
        case "ATL0": linefeeds = false; return "OK";
        case "ATL1": linefeeds = true; return "OK";
        case "ATS0": spaces = false; return "OK";
        case "ATS1": spaces = true; return "OK";
        case "ATH0": headers = false; return "OK";
        // The flag is stored, but format never adds header bytes, whereas a real ELM327 with
        // headers on starts each reply line with the CAN ID and PCI byte.
        case "ATH1": headers = true; return "OK";
        // The voltage is derived from the simulated throttle, 14.2 minus 0.004 per throttle
        // percent, where a real ELM327 measures the battery voltage at its supply input.
        case "ATRV":
          return String.format(Locale.US, "%.1fV", voltage());
        default:
          // These commands get OK whatever argument follows and change nothing here; a real ELM327
          // sets the protocol, adaptive timing, long-message mode or timeout, and answers ? to an
          // argument it does not accept.
          if (c.startsWith("ATSP") || c.startsWith("ATAT") || c.equals("ATAL") || c.startsWith("ATST")) {
            return "OK";
          }
          return "?";
      }
    }
    if (c.length() < 4 || c.length() % 2 != 0 || !c.matches("[0-9A-F]+")) {
      return "?";
    }
    // Every request outside mode 01 gets NO DATA here, while a real adapter forwards any hex
    // request to the vehicle and relays whatever the ECUs answer.
    if (!c.startsWith("01")) {
      return "NO DATA";
    }
    // One mode 01 request names up to six PIDs; the ECU answers those it supports, in order.
    List<Integer> data = new ArrayList<>();
    data.add(0x41);
    for (int i = 2; i + 2 <= c.length() && i < 14; i += 2) {
      int pid = Integer.parseInt(c.substring(i, i + 2), 16);
      int[] bytes = encode(pid);
      if (bytes != null) {
        data.add(pid);
        for (int b : bytes) {
          data.add(b);
        }
      }
    }
    String prefix = searched ? "" : "SEARCHING...\r";
    searched = true;
    if (data.size() == 1) {
      return prefix + "NO DATA";
    }
    return prefix + format(data);
  }

  /** CAN framing with headers off: one line up to 7 bytes, else byte count then numbered frames. */
  private String format(List<Integer> data) {
    String sep = spaces ? " " : "";
    if (data.size() <= 7) {
      return join(data, 0, data.size(), sep);
    }
    StringBuilder sb = new StringBuilder(String.format("%03X", data.size()));
    int frame = 0;
    for (int start = 0; start < data.size(); frame++) {
      int end = start + (frame == 0 ? 6 : 7);
      List<Integer> chunk = new ArrayList<>(data.subList(start, Math.min(end, data.size())));
      while (chunk.size() < end - start) {
        chunk.add(0x00);
      }
      sb.append('\r').append(Integer.toHexString(frame & 0xF).toUpperCase(Locale.ROOT)).append(':').append(sep)
          .append(join(chunk, 0, chunk.size(), sep));
      start = end;
    }
    return sb.toString();
  }

  private static String join(List<Integer> data, int from, int to, String sep) {
    StringBuilder sb = new StringBuilder();
    for (int i = from; i < to; i++) {
      if (i > from) {
        sb.append(sep);
      }
      sb.append(String.format("%02X", data.get(i)));
    }
    return sb.toString();
  }

  // ---- the engine: a warm-up and a slow throttle cycle ------------------------------------

  public double seconds() {
    return frozenAtSec >= 0 ? frozenAtSec : (System.currentTimeMillis() - startMs) / 1000.0;
  }

  public double throttlePct() {
    return Math.max(0, Math.min(100, 45 + 40 * Math.sin(seconds() / 6.0)));
  }

  public double rpm() {
    return 800 + throttlePct() * 40;
  }

  public double speedKph() {
    return Math.min(250, rpm() / 45.0);
  }

  public double coolantC() {
    return Math.min(90, 20 + seconds() * 2);
  }

  public double oilC() {
    return Math.min(105, coolantC() + 6);
  }

  public double mapKpa() {
    return 30 + throttlePct() * 1.2;
  }

  public double baroKpa() {
    return 101;
  }

  public double fuelLevelPct() {
    return Math.max(0, 62.5 - seconds() * 0.002);
  }

  public double fuelRateLph() {
    return 0.8 + throttlePct() * 0.12;
  }

  public double voltage() {
    return 14.2 - throttlePct() * 0.004;
  }

  /** SAE J1979 data bytes of a mode 01 PID, or null when this car does not support it. */
  private int[] encode(int pid) {
    switch (pid) {
      case 0x00: return bitmap(0x00, 0x04, 0x05, 0x0B, 0x0C, 0x0D, 0x0F, 0x11, 0x20);
      case 0x20: return bitmap(0x20, 0x2F, 0x33, 0x40);
      case 0x40: return bitmap(0x40, 0x46, 0x5C, 0x5E);
      case 0x04: return new int[]{pct(throttlePct() * 0.9)};
      case 0x05: return new int[]{(int) Math.round(coolantC()) + 40};
      case 0x0B: return new int[]{(int) Math.round(mapKpa())};
      case 0x0C: return word(rpm() * 4);
      case 0x0D: return new int[]{(int) Math.round(speedKph())};
      case 0x0F: return new int[]{25 + 40};
      case 0x11: return new int[]{pct(throttlePct())};
      case 0x2F: return new int[]{pct(fuelLevelPct())};
      case 0x33: return new int[]{(int) Math.round(baroKpa())};
      case 0x46: return new int[]{20 + 40};
      case 0x5C: return new int[]{(int) Math.round(oilC()) + 40};
      case 0x5E: return word(fuelRateLph() * 20);
      default: return null;
    }
  }

  private static int pct(double value) {
    return (int) Math.round(value * 255 / 100);
  }

  private static int[] word(double value) {
    int v = (int) Math.round(value);
    return new int[]{(v >> 8) & 0xFF, v & 0xFF};
  }

  /** The "PIDs supported" answer: bit 31 is PID base+1 ... bit 0 is PID base+0x20. */
  private static int[] bitmap(int base, int... pids) {
    long bits = 0;
    for (int pid : pids) {
      if (pid > base) {
        bits |= 1L << (32 - (pid - base));
      }
    }
    return new int[]{(int) (bits >> 24) & 0xFF, (int) (bits >> 16) & 0xFF, (int) (bits >> 8) & 0xFF, (int) bits & 0xFF};
  }
}

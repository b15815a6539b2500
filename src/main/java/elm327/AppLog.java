package elm327;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Session debug log of the OBD link. ObdBridgeService opens the writer (a file in Downloads),
 * resets the counters and writes the summary; the driver, the transport and the poll loop write
 * one timestamped line per event. Every method does nothing while logging is not enabled.
 */
public final class AppLog {

  public static volatile boolean enabled;
  public static OutputStreamWriter writer;
  public static long sessionStartMs;

  // Counters printed in the session summary.
  public static int commandsSent;
  public static int timeouts;
  public static int parseErrors;
  public static int snapshots;
  public static int emptySnapshots;
  public static int reconnects;
  public static long bytesTx;
  public static long bytesRx;

  private static final SimpleDateFormat TIME = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

  private AppLog() {
  }

  private static synchronized void write(String tag, String msg) {
    OutputStreamWriter out = writer;
    if (!enabled || out == null) {
      return;
    }
    try {
      out.write(TIME.format(new Date()) + " [" + tag + "] " + msg + "\n");
    } catch (IOException e) {
      // A failing log never stops the link.
    }
  }

  /**
   * One transfer on the link: bytes sent or received, a read that waited waitedMs for nothing,
   * or an error.
   */
  public static void transfer(String dir, int bytes, int waitedMs, String error) {
    if (!enabled) {
      return;
    }
    synchronized (AppLog.class) {
      if ("TX".equals(dir)) {
        bytesTx += bytes;
      } else {
        bytesRx += bytes;
      }
    }
    if (error != null) {
      write(dir, "ERROR " + error);
    } else if (bytes > 0) {
      write(dir, bytes + " bytes");
    } else if (waitedMs > 0) {
      write(dir, "timeout " + waitedMs + "ms");
    }
  }

  /** One step of the adapter initialisation and what it answered. */
  public static void initStep(String step, String detail) {
    write("INIT", step + ": " + detail);
  }

  public static void trace(String tag, String msg) {
    write(tag, msg);
  }

  public static void event(String msg) {
    write("EVENT", msg);
  }

  /** Also goes to Logcat, so it shows without the file. */
  public static void info(String msg) {
    if (!enabled) {
      return;
    }
    Log.i("ObdLogger", msg);
    write("INFO", msg);
  }

  public static void debug(String tag, String msg) {
    write("DEBUG", tag + ": " + msg);
  }

  /** A command, its raw reply and what was read from it; "parse_failed" counts a parse error. */
  public static void command(String cmd, String raw, String parsed, String extra) {
    if (!enabled) {
      return;
    }
    if ("parse_failed".equals(parsed)) {
      synchronized (AppLog.class) {
        ++parseErrors;
      }
    }
    String reply = raw == null ? "" : raw.replace("\r", "\\r").replace("\n", "\\n");
    write("CMD", cmd + " -> " + reply + " => " + parsed + (extra != null ? " (" + extra + ")" : ""));
  }

  /** One snapshot streamed from the adapter; empty when the poll loop finds none of its key readings. */
  public static void snapshot(boolean empty) {
    if (!enabled) {
      return;
    }
    synchronized (AppLog.class) {
      ++snapshots;
      if (empty) {
        ++emptySnapshots;
      }
    }
  }

  /** The adapter timeouts changed. */
  public static void timeouts(int pidMs, int mode22Ms, String reason) {
    write("TIMEOUT", "PID=" + pidMs + "ms Mode22=" + mode22Ms + "ms (" + reason + ")");
  }

  public static synchronized void flush() {
    OutputStreamWriter out = writer;
    if (!enabled || out == null) {
      return;
    }
    try {
      out.flush();
    } catch (IOException e) {
      // ignored, as for write
    }
  }

  /**
   * The link is declared dead and is about to be reopened: counts the reconnect, marks it in
   * the log and flushes what the dead link wrote.
   */
  public static void reconnecting() {
    if (!enabled) {
      return;
    }
    synchronized (AppLog.class) {
      ++reconnects;
    }
    write("EVENT", "---- reconnect #" + reconnects + " ----");
    flush();
  }
}

/*
 * Drives an ELM327-style adapter over a Transport. Each command is written as a trimmed line
 * ending in CR, and the reply is read until the adapter's '>' prompt or a deadline passes.
 * initialize resets and configures the adapter, checks its ATI signature, warms up the OBD
 * protocol search and calibrates pidTimeoutMs and atTimeoutMs. After that, queryPids and
 * readVoltage go through sendCommandTimed, which keeps adapting pidTimeoutMs from timeouts and
 * measured reply times, and parsePidResponse pulls one PID's data bytes out of a mode 01 reply.
 * The buffer, the timeout fields and the counters are shared by all calls, so commands are meant
 * to run one at a time.
 */
package elm327;

import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Elm327Driver {
   
   /**
    * close casts this to SocketTransport, so only that implementation can be closed through this
    * driver.
    */
   public final Transport transport;
   /**
    * Single read buffer reused by readResponse and by the drain after ATZ. It is not guarded, so
    * two commands must never read at once.
    */
   public final byte[] buffer = new byte[4096];
   /**
    * Holds the last 50 messages passed to log(), oldest first. Readers must synchronize on the
    * deque, as log() does.
    */
   public final ArrayDeque log = new ArrayDeque(50);
   /**
    * Read timeout for OBD PID requests. initialize sets it from calibration, and sendCommandTimed
    * widens it on repeated timeouts and smooths it toward measured times, keeping it within 80 to
    * 4000 ms.
    */
   public int pidTimeoutMs = 1500;
   /**
    * Read timeout for AT commands such as ATRV. It is set only by calibration, within 80 to 2000
    * ms.
    */
   public int atTimeoutMs = 600;
   /**
    * Sliding window of the last 20 successful reply times in ms, used to adapt pidTimeoutMs.
    */
   public final ArrayDeque timingHistory = new ArrayDeque(20);
   /**
    * Counts sendCommandTimed replies in a row that had no '>' prompt. Any prompted reply resets it
    * to 0.
    */
   public int consecutiveTimeouts;
   public static final Regex WHITESPACE = new Regex("\\s+");
   public static final Regex HEX_BYTE = new Regex("[0-9A-F]{2}");
   /**
    * Used in the packed-reply fallback to strip everything except uppercase hex digits.
    */
   public static final Regex NON_HEX = new Regex("[^0-9A-F]");
   /**
    * Captures the first decimal number in a reply, for example "12.6" from "12.6V".
    */
   public static final Regex NUMBER = new Regex("([0-9]+\\.?[0-9]*)");


   public Elm327Driver(Transport transport) {
      super();
      Intrinsics.checkNotNullParameter(transport, "transport");
      this.transport = transport;
   }

   /**
    * Returns the data bytes that follow PID pid in a mode 01 reply, as ints 0-255. It returns an
    * empty list when the reply ends right after "41 pid", and null when the PID is not found or no
    * bytes can be read.
    */
   public static final List parsePidResponse(int pid, String response) {
      String cleaned = response.toUpperCase(Locale.ROOT);
      Intrinsics.checkNotNullExpressionValue(cleaned, "toUpperCase(...)");
      cleaned = cleaned.replace('>', ' ');
      Intrinsics.checkNotNullExpressionValue(cleaned, "replace(...)");
      // Whole adapter status phrases are removed before the hex scan because their letters include
      // hex digits. For example, "CAN" or "DATA" left in place would turn into bogus bytes once
      // non-hex characters are stripped.
      cleaned = StringsKt.replace(cleaned, "SEARCHING...", "", false);
      cleaned = StringsKt.replace(cleaned, "SEARCHING", "", false);
      cleaned = StringsKt.replace(cleaned, "NO DATA", "", false);
      cleaned = StringsKt.replace(cleaned, "STOPPED", "", false);
      cleaned = StringsKt.replace(cleaned, "BUS INIT:", "", false);
      cleaned = StringsKt.replace(cleaned, "BUS INIT", "", false);
      cleaned = StringsKt.replace(cleaned, "UNABLE TO CONNECT", "", false);
      cleaned = StringsKt.replace(cleaned, "CAN ERROR", "", false);
      cleaned = StringsKt.replace(cleaned, "FB ERROR", "", false);
      cleaned = StringsKt.replace(cleaned, "DATA ERROR", "", false);
      cleaned = StringsKt.replace(cleaned, "BUFFER FULL", "", false);
      cleaned = StringsKt.replace(cleaned, "ACT ALERT", "", false);
      cleaned = StringsKt.replace(cleaned, "LV RESET", "", false);
      // Plain "ERROR" comes after the longer "... ERROR" phrases so that their prefixes ("CAN ",
      // "FB ", "DATA ") are not left behind.
      cleaned = StringsKt.replace(cleaned, "ERROR", "", false);
      cleaned = StringsKt.replace(cleaned, "?", "", false);
      // "OK" becomes a space rather than nothing, so hex on either side stays in separate tokens.
      cleaned = StringsKt.replace(cleaned, "OK", " ", false);
      // Multi-frame CAN replies (long multi-PID answers): the byte-count line ("00C") goes and
      // the frames are joined by dropping each "N:" frame index with its line break, so with
      // ATS0 "00C\r0:410C1AF80D32\r1:..." reads as one packed run of data bytes.
      cleaned = cleaned.replaceAll("(?m)^[0-9A-F]{3}$|[\\r\\n]*[0-9A-F]:", "");
      // Any remaining line breaks become spaces, so that multi-line replies split into tokens like
      // the rest.
      cleaned = StringsKt.replace(cleaned, "\r", " ", false);
      cleaned = StringsKt.replace(cleaned, "\n", " ", false);
      // Splits on runs of whitespace, the same as Regex.split. Leading, trailing and doubled
      // spaces yield empty tokens, which the hex filter below discards.
      Matcher matcher = WHITESPACE.toPattern().matcher(cleaned);
      Iterable tokens;
      if (!matcher.find()) {
         tokens = CollectionsKt.listOf(cleaned);
      } else {
         ArrayList parts = new ArrayList(10);
         int start = 0;

         while (true) {
            parts.add(cleaned.subSequence(start, matcher.start()).toString());
            start = matcher.end();
            if (!matcher.find()) {
               parts.add(cleaned.subSequence(start, cleaned.length()).toString());
               tokens = parts;
               break;
            }
         }
      }

      ArrayList hexParts = new ArrayList();
      Iterator tokenIterator = tokens.iterator();

      while (tokenIterator.hasNext()) {
         Object token = tokenIterator.next();
         String text = (String) token;
         Intrinsics.checkNotNullParameter(text, "input");
         // Only tokens that are exactly two uppercase hex digits count as bytes. This is the path
         // for replies sent with spaces, for example "41 0C 1A F8".
         if (HEX_BYTE.toPattern().matcher(text).matches()) {
            hexParts.add(token);
         }
      }

      ArrayList bytes = new ArrayList();
      List data = bytes;
      Iterator partIterator = hexParts.iterator();

      while (partIterator.hasNext()) {
         String it = (String) partIterator.next();
         Integer value = StringsKt.toIntOrNull(it, 16);
         if (value != null) {
            bytes.add(value);
         }
      }

      // Packed fallback, used when no spaced byte token was found, as with ATS0 replies. For
      // example, "410C1AF8" has no two-character tokens, so every non-hex character is stripped
      // and the rest is cut into "41","0C","1A","F8".
      if (bytes.isEmpty()) {
         String clean = NON_HEX.toPattern().matcher(cleaned).replaceAll("");
         Intrinsics.checkNotNullExpressionValue(clean, "replaceAll(...)");
         // A packed run must hold at least two bytes (the 41 header and a PID) and an even number
         // of digits. Otherwise the reply yields no data and null is returned.
         if (clean.length() >= 4 && clean.length() % 2 == 0) {
            int length = clean.length();
            ArrayList parts = new ArrayList(length / 2 + (length % 2 == 0 ? 0 : 1));

            int end;
            for (int start = 0; start >= 0 && start < length; start = end) {
               end = start + 2;
               parts.add(clean.subSequence(start, end >= 0 && end <= length ? end : length).toString());
            }

            bytes = new ArrayList();
            data = bytes;
            Iterator chunkIterator = parts.iterator();

            while (chunkIterator.hasNext()) {
               String it = (String) chunkIterator.next();
               Integer value = StringsKt.toIntOrNull(it, 16);
               if (value != null) {
                  bytes.add(value);
               }
            }
         } else {
            data = CollectionsKt.emptyList();
         }
      }

      // Returns null when no byte was recovered at all, for example on a bare "NO DATA" reply.
      if (data.isEmpty()) {
         return null;
      }

      // A multi-PID reply has one 41 header, then each PID followed by its SAE J1979 data bytes
      // ("41 0C 1A F8 0D 32 05 5A ..."), so a later PID is found by walking those lengths. This walk
      // goes first, since data bytes can read 41 followed by a later PID.
      int index = data.indexOf(0x41) + 1;
      // If there is no 0x41, indexOf gives -1 and index is 0, so the walk is skipped. Otherwise
      // the walk steps from PID to PID by each PID's data length. It stops at a PID of unknown
      // length (0 from the table) or at the end of the data.
      while (index > 0 && index < data.size() && pidDataLength(((Number) data.get(index)).intValue()) > 0) {
         int length = pidDataLength(((Number) data.get(index)).intValue());
         if (((Number) data.get(index)).intValue() == pid) {
            // The slice is capped at the end of the data, so a truncated reply gives fewer than
            // the expected bytes rather than failing.
            return data.subList(index + 1, Math.min(data.size(), index + 1 + length));
         }
         index += 1 + length;
      }

      // Cherche l'en-tête 0x41 (réponse mode 01) suivi du PID demandé
      index = 0;
      int last = data.size() - 1;
      for (; index < last; ++index) {
         // Fallback scan for the first 0x41 directly followed by pid. It returns every byte after
         // that pair up to the end. For example, pid 0x0C in [41,0C,1A,F8] gives [1A,F8], even
         // when the PID is outside the length table.
         if (((Number) data.get(index)).intValue() == 0x41 && ((Number) data.get(index + 1)).intValue() == pid) {
            index += 2;
            // This case is hit when "41 pid" is the very last pair, for example [41,0C] with pid
            // 0x0C.
            if (index >= data.size()) {
               return CollectionsKt.emptyList();
            }
            return data.subList(index, data.size());
         }
      }

      return null;
   }

   /** Data bytes of each mode 01 PID 0x00-0x5F in a reply, by SAE J1979; 0 when unknown. */
   private static final int[] PID_LENGTHS = {
      4, 4, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 2, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 2,
      4, 2, 2, 2, 4, 4, 4, 4, 4, 4, 4, 4, 1, 1, 1, 1, 1, 2, 2, 1, 4, 4, 4, 4, 4, 4, 4, 4, 2, 2, 2, 2,
      4, 4, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 4, 4, 1, 1, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 2, 2, 1};

   /**
    * Out-of-range PIDs (negative or past the table) report 0, which the walk in parsePidResponse
    * treats as unknown.
    */
   public static int pidDataLength(int pid) {
      return pid >= 0 && pid < PID_LENGTHS.length ? PID_LENGTHS[pid] : 0;
   }

   public final void close() {
      SocketTransport socketTransport = (SocketTransport) this.transport;
      AppLog.event("OBDLink LX transport: fermeture");
      // Each stream is closed in its own try block, so a failure closing the input still lets the
      // output and the socket close.
      try {
         socketTransport.input.close();
      } catch (Exception e) {
      }
      try {
         socketTransport.output.close();
      } catch (Exception e) {
      }
      try {
         socketTransport.socket.close();
      } catch (Exception e) {
      }
   }

   public final void log(String msg) {
      Log.d("ELM327", msg);
      // The size check and the append form one step under the deque's lock, so the ring never
      // grows past 50 entries.
      synchronized (this.log) {
         if (this.log.size() >= 50) {
            this.log.removeFirst();
         }

         this.log.addLast(msg);
      }
   }

   /**
    * Returns the raw reply text, including the '>' prompt when it arrived. A write failure
    * propagates to the caller, while a failure while reading gives "".
    */
   public final String sendCommand(int timeoutMs, String cmd) {
      String cmdClean = StringsKt.trim(cmd).toString();
      byte[] bytes = (cmdClean + "\r").getBytes(Charsets.UTF_8);
      Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
      this.transport.write(bytes);

      try {
         return this.readResponse(timeoutMs);
      } catch (Exception e) {
         return "";
      }
   }

   public final String sendCommandTimed(int timeoutMs, String cmd) {
      long start = System.currentTimeMillis();
      String raw = sendCommand(timeoutMs, cmd);
      long elapsed = System.currentTimeMillis() - start;
      // The '>' prompt marks a complete reply. Its absence is what counts as a timeout here.
      boolean hasPrompt = StringsKt.contains(raw, '>', false);
      if (AppLog.enabled) {
         ++AppLog.commandsSent;
         if (!hasPrompt) {
            ++AppLog.timeouts;
         }

         // The reply is classified in order: EMPTY, NO_DATA, UNABLE, ERROR, then OK. The first
         // match wins, so a blank prompted reply reads EMPTY. CR and LF are escaped, and the text
         // is cut to 200 characters.
         AppLog.trace(
            "ELM",
            "TX: " + cmd + " | RX(" + ((hasPrompt) ? ((StringsKt.isBlank(raw)) ? "EMPTY" : ((StringsKt.contains(raw, "NO DATA", false)) ? "NO_DATA" : ((StringsKt.contains(raw, "UNABLE", false)) ? "UNABLE" : ((StringsKt.contains(raw, "ERROR", false)) ? "ERROR" : ((StringsKt.contains(raw, ">", false)) ? "OK" : "PARTIAL"))))) : "TIMEOUT") + " " + elapsed + "ms): " + StringsKt.take(StringsKt.replace(StringsKt.replace(raw, "\r", "\\r", false), "\n", "\\n", false), 200)
         );
      }

      if (!hasPrompt) {
         ++consecutiveTimeouts;
         // A single timeout changes nothing. From the second in a row, every further timeout
         // widens the PID timeout.
         if (consecutiveTimeouts < 2) {
            return raw;
         }

         int previous = pidTimeoutMs;
         // The timeout grows by half each time, capped at 4000: 1500 -> 2250 -> 3375 -> 4000.
         pidTimeoutMs = Math.min((int)((double)previous * 1.5), 4000);
         this.log("Timeout x" + consecutiveTimeouts + " → PID=" + pidTimeoutMs + "ms");
         AppLog.timeouts(pidTimeoutMs, pidTimeoutMs, "timeout x" + consecutiveTimeouts + " was " + previous + "ms");
      } else {
         this.consecutiveTimeouts = 0;
         synchronized (this.timingHistory) {
            if (this.timingHistory.size() >= 20) {
               this.timingHistory.removeFirst();
            }

            // Any prompted reply is timed, including NO DATA or ERROR replies, as long as the '>'
            // arrived.
            this.timingHistory.addLast(elapsed);
            // Adapte le timeout PID une fois assez de mesures collectées
            if (this.timingHistory.size() >= 8) {
               long maxTiming = ((Number) CollectionsKt.maxOrThrow((Iterable<Long>) this.timingHistory)).longValue();
               // Target is 1.4 times maxTiming, e.g. 500 -> 700, clamped with coerceIn to 80 and
               // 4000.
               int rec = RangesKt.coerceIn((int)((double)maxTiming * 1.4), 80, 4000);
               int prev = pidTimeoutMs;
               // The timeout moves 30% of the way toward the target. For example, prev 1500 with
               // max 500 gives a target of 700, then (700-1500)*0.3 = -240, so the new value is
               // 1260.
               this.pidTimeoutMs = (int)((double)(rec - prev) * 0.3) + prev;
               this.pidTimeoutMs = RangesKt.coerceIn(this.pidTimeoutMs, 80, 4000);
               if (pidTimeoutMs != prev) {
                  AppLog.timeouts(pidTimeoutMs, pidTimeoutMs, "adapt max=" + maxTiming + "ms");
               }
            }
         }
      }

      return raw;
   }

   /**
    * Sends every PID in one mode 01 request and parses the single reply once per PID. The map
    * holds only the PIDs found, keyed by PID, in request order. An empty argument sends nothing.
    */
   public final Map queryPids(int... pids) {
      Intrinsics.checkNotNullParameter(pids, "pids");
      if (pids.length == 0) {
         return MapsKt.emptyMap();
      } else {
         StringBuilder joined = new StringBuilder();
         int count = 0;

         for (int pid : pids) {
            if (++count > 1) {
               joined.append(" ");
            }

            joined.append(String.format("%02X", pid));
         }

         // For example, pids 0x0C and 0x0D give the request "01 0C 0D".
         String request = String.format("%02X %s", 1, joined);
         String response = this.sendCommandTimed(this.pidTimeoutMs, request);
         LinkedHashMap results = new LinkedHashMap();

         for (int pid : pids) {
            List data = parsePidResponse(pid, response);
            if (data != null) {
               results.put(pid, data);
            }
         }

         return results;
      }
   }

   /**
    * Reads the adapter's supply voltage with ATRV under atTimeoutMs. It returns the first number
    * in the reply, for example 12.6 for "12.6V", or null when the reply holds no number.
    */
   public final Double readVoltage() {
      String raw = this.sendCommandTimed(this.atTimeoutMs, "ATRV");
      MatchResult match = NUMBER.find(raw, 0);
      String group;
      Double voltage;
      if (match != null && (group = (String) match.getGroupValues().get(1)) != null) {
         voltage = StringsKt.toDoubleOrNull(group);
      } else {
         voltage = null;
      }

      AppLog.command("ATRV", raw, voltage != null ? "voltage=" + voltage + "V" : "parse_failed", null);
      return voltage;
   }

   /**
    * Collects reply text until it contains '>' or the deadline passes. A timeout returns whatever
    * partial text arrived, possibly "". Transport read errors are swallowed and count as empty
    * reads.
    */
   public final String readResponse(int timeoutMs) {
      // The wait is at least 100 ms, even when the timeout is zero or negative.
      long deadline = System.currentTimeMillis() + Math.max(timeoutMs, 100);
      StringBuilder sb = new StringBuilder();

      while (System.currentTimeMillis() < deadline) {
         // Each transport read is limited to the time left, kept between 1 and 300 ms, so the loop
         // rechecks the deadline at least every 300 ms.
         int remaining = RangesKt.coerceIn((int)(deadline - System.currentTimeMillis()), 1, 300);

         int bytesRead = 0;
         try {
            bytesRead = this.transport.read(this.buffer, remaining);
         } catch (Exception e) {
         }

         if (bytesRead > 0) {
            sb.append(new String(this.buffer, 0, bytesRead, Charsets.UTF_8));
            // The check covers the whole accumulated text, so a prompt split across reads is still
            // seen.
            if (StringsKt.contains(sb, '>', false)) {
               break;
            }
         }
      }

      String raw = sb.toString();
      Intrinsics.checkNotNullExpressionValue(raw, "toString(...)");
      return raw;
   }

   /**
    * Only IOException is turned into false. Any other exception from initialize propagates.
    */
   public final boolean initializeSafely() {
      boolean result;
      try {
         result = this.initialize();
      } catch (IOException e) {
         this.log("INIT IOException: " + e.getMessage());
         AppLog.initStep("EXCEPTION", e.getClass().getSimpleName() + ": " + e.getMessage());
         result = false;
      }

      return result;
   }

   /**
    * The steps must run in this order. ATZ resets the adapter, then stale bytes are drained, the
    * adapter is configured, its ATI identity is checked, and the protocol search is warmed up.
    * Only then are the timeouts calibrated. It returns false only when the ATI signature is not
    * recognised. Other failed steps are logged and initialization goes on.
    */
   public final boolean initialize() throws IOException {
      AppLog.initStep("START", "Initialisation OBDLink LX");
      // The reset gets a long 3000 ms wait because the adapter reboots before it shows its prompt.
      String response = sendCommand(3000, "ATZ");
      this.log("ATZ -> " + StringsKt.take(response, 100));
      AppLog.initStep("ATZ", StringsKt.take(StringsKt.replace(StringsKt.replace(response, "\r", "\\r", false), "\n", "\\n", false), 100));

      // Purge des octets restants après le reset
      long drainUntil = System.currentTimeMillis() + 300;
      // Drains leftover reset output in 60 ms reads. It stops at the first empty or failed read,
      // or after 300 ms, so the leftovers are not taken as the reply to the next command.
      while (System.currentTimeMillis() < drainUntil) {
         try {
            if (this.transport.read(this.buffer, 60) > 0) {
               continue;
            }
         } catch (Exception e) {
         }
         break;
      }

      // These set echo off, linefeeds off, spaces off and headers off, allow long messages, select
      // adaptive timing 1 and use automatic protocol selection. With spaces off, replies come
      // packed, which parsePidResponse handles through its fallback.
      Iterator commands = CollectionsKt.listOf(new String[]{"ATE0", "ATL0", "ATS0", "ATH0", "ATAL", "ATAT1", "ATSP0"}).iterator();

      while (commands.hasNext()) {
         String it = (String) commands.next();
         // ATSP0 gets 1500 ms and the other commands 800 ms. Their replies are logged but not
         // checked.
         int timeout = Intrinsics.areEqual(it, "ATSP0") ? 1500 : 800;
         String reply = sendCommand(timeout, it);
         this.log(it + " -> " + StringsKt.take(reply, 80));
         AppLog.initStep(it, StringsKt.take(StringsKt.replace(StringsKt.replace(reply, "\r", "\\r", false), "\n", "\\n", false), 80));
      }

      String ati = sendCommand(2000, "ATI");
      this.log("ATI -> " + StringsKt.take(ati, 100));
      AppLog.initStep("ATI", StringsKt.take(StringsKt.replace(StringsKt.replace(ati, "\r", "\\r", false), "\n", "\\n", false), 100));

      // The adapter is accepted when its ATI reply contains any of these markers, ignoring case.
      if (!StringsKt.contains(ati, "ELM", true)
         && !StringsKt.contains(ati, "STN", true)
         && !StringsKt.contains(ati, "OBD", true)
         && !StringsKt.contains(ati, "v1", true)
         && !StringsKt.contains(ati, "v2", true)) {
         Log.w("ELM327", "Init échouée, ATI: " + StringsKt.take(ati, 80));
         AppLog.initStep("ATI_CHECK", "ECHEC — signature inconnue");
         return false;
      }

      AppLog.initStep("ATI_CHECK", "OK — " + StringsKt.take(StringsKt.trim(ati).toString(), 60));

      // The first 0100 request can trigger the adapter's protocol search, which is why it gets
      // 6000 ms.
      String warmup = sendCommand(6000, "0100");
      this.log("WARMUP 0100 -> " + StringsKt.take(warmup, 120));
      AppLog.initStep("WARMUP_0100", StringsKt.take(StringsKt.replace(StringsKt.replace(warmup, "\r", "\\r", false), "\n", "\\n", false), 120));

      // The warmup is retried once on NO DATA, UNABLE or a blank reply. The result of the retry is
      // logged but not checked.
      if (StringsKt.contains(warmup, "NO DATA", false) || StringsKt.contains(warmup, "UNABLE", false) || StringsKt.isBlank(warmup)) {
         AppLog.initStep("WARMUP_0100", "Echec, nouvelle tentative");
         String retry = sendCommand(6000, "0100");
         this.log("WARMUP RETRY -> " + StringsKt.take(retry, 120));
         AppLog.initStep("WARMUP_RETRY", StringsKt.take(StringsKt.replace(StringsKt.replace(retry, "\r", "\\r", false), "\n", "\\n", false), 120));
      }

      this.log("CALIBRATION...");
      AppLog.initStep("CALIBRATE", "Démarrage calibration (3 échantillons)");

      ArrayList pidTimes = new ArrayList();

      // Three 010C timings are taken. Failed samples (-1) are dropped rather than averaged in.
      for (int i = 0; i < 3; ++i) {
         long t = this.measureResponseTime("010C");
         AppLog.initStep("CALIB_PID_" + i, "010C: " + t + "ms");

         if (t > 0L) {
            pidTimes.add(t);
         }
      }

      ArrayList atTimes = new ArrayList();
      long atTime = this.measureResponseTime("ATRV");
      AppLog.initStep("CALIB_AT_0", "ATRV: " + atTime + "ms");

      if (atTime > 0L) {
         atTimes.add(atTime);
      }

      // The PID timeout comes from the samples times 1.4 clamped with coerceIn to 80 and 4000, e.g. 200
      // -> 280. If no sample succeeds it falls back to 1500 ms; a failed ATRV sample leaves
      // atTimeoutMs as it was.
      if (!pidTimes.isEmpty()) {
         this.pidTimeoutMs = RangesKt.coerceIn((int)((double)((Number) CollectionsKt.maxOrThrow((Iterable<Long>) pidTimes)).longValue() * 1.4), 80, 4000);
         this.log("Calibration PID: " + pidTimes + "ms → timeout=" + pidTimeoutMs + "ms");
      } else {
         this.pidTimeoutMs = 1500;
         this.log("Calibration PID échouée, défaut 1500ms");
         AppLog.initStep("CALIB_PID", "ECHEC — défaut 1500ms");
      }

      if (!atTimes.isEmpty()) {
         // For example, an ATRV taking 50 ms gives 70, which is raised to the 80 ms floor.
         this.atTimeoutMs = RangesKt.coerceIn((int)((double)((Number) CollectionsKt.maxOrThrow((Iterable<Long>) atTimes)).longValue() * 1.4), 80, 2000);
      }

      this.log("Timeouts: PID=" + pidTimeoutMs + "ms AT=" + atTimeoutMs + "ms");
      if (AppLog.enabled) {
         AppLog.trace("CALIB", "PID=" + pidTimeoutMs + "ms Mode22=" + pidTimeoutMs + "ms AT=" + atTimeoutMs + "ms");
      }

      AppLog.initStep("COMPLETE", "Initialisation réussie");
      return true;
   }

   /**
    * Times one command from write to prompt, with a fixed 4000 ms read limit. It returns -1 when
    * there is no prompt, the reply contains NO DATA or ERROR, or an exception occurs. It writes
    * directly, bypassing sendCommandTimed, so these samples don't touch timingHistory or the
    * timeout counters.
    */
   public final long measureResponseTime(String cmd) {
      String cmdClean = StringsKt.trim(cmd).toString();
      byte[] bytes = (cmdClean + "\r").getBytes(Charsets.UTF_8);
      Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
      long t0 = System.currentTimeMillis();

      long result = -1L;
      try {
         this.transport.write(bytes);
         String response = this.readResponse(4000);
         long elapsed = System.currentTimeMillis() - t0;
         if (StringsKt.contains(response, '>', false)
            && !StringsKt.contains(response, "NO DATA", false)
            && !StringsKt.contains(response, "ERROR", false)) {
            result = elapsed;
         }
      } catch (Exception e) {
      }

      return result;
   }
}

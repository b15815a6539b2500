/*
 * Runs the setup wizard's connection test as a suspend function. UI updates hop to
 * Dispatchers.Main through withContext, while opening the transport and initializing the driver
 * stay on the caller's dispatcher. The flow marks the Bluetooth line and opens the transport. It
 * then either shows the error, or marks both lines, initializes the ELM327 driver, closes it and
 * shows the outcome.
 */
package app.elvevia

import android.widget.TextView
import com.renrira.revwatch.SetupActivity
import elm327.Elm327Driver
import elm327.TransportError
import elm327.TransportOpened
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.Utils

internal suspend fun testConnection(
    activity: SetupActivity,
    bluetoothLine: TextView,
    elmInitLine: TextView
) {
    withContext(Dispatchers.Main, TextColorCoroutine(activity, bluetoothLine, null) as suspend CoroutineScope.() -> Any?)
    // Called outside withContext(Main), so the open runs on whatever dispatcher the caller uses.
    val result = Utils.openTransport(activity, activity.currentSetup())
    // Any result other than TransportOpened or TransportError returns silently, with no UI update.
    if (result !is TransportOpened) {
        if (result is TransportError) {
            withContext(Dispatchers.Main, SetupErrorCoroutine(activity, bluetoothLine, result, null) as suspend CoroutineScope.() -> Any?)
        }
        return
    }
    // From here the driver owns the opened transport, so every path below closes it.
    val driver = Elm327Driver(result.transport)
    try {
        withContext(Dispatchers.Main, SetupStepCoroutine(activity, bluetoothLine, null) as suspend CoroutineScope.() -> Any?)
        withContext(Dispatchers.Main, SetupTextColorCoroutine(activity, elmInitLine, null) as suspend CoroutineScope.() -> Any?)
    } catch (e: CancellationException) {
        // The screen was left before the test ran: the opened link is closed here.
        driver.close()
        throw e
    }
    // Any exception during initialization counts as failure, so close and the result display still
    // run.
    val ok = try {
        // initializeSafely yields the Boolean that SetupResultCoroutine receives as ok.
        driver.initializeSafely()
    } catch (e: Exception) {
        false
    }
    // The driver is closed before the result is shown, on both success and failure.
    driver.close()
    withContext(Dispatchers.Main, SetupResultCoroutine(ok, activity, elmInitLine, null) as suspend CoroutineScope.() -> Any?)
}

/*
 * Creates a Handler whose messages are marked asynchronous for a given Looper, and on first use of
 * the object turns one such handler for the main looper into a coroutine dispatcher, which stays
 * null if creation throws.
 */
package app.core

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainThreadHandler {
    private val handler: HandlerDispatcher? = runCatching { createMainHandler(Looper.getMainLooper()).asCoroutineDispatcher() }.getOrNull()

    @Volatile
    private var choreographer: Choreographer? = null

    @JvmStatic
    fun createMainHandler(
        looper: Looper
    ): Handler {
        // From API 28 (P) on, the public static factory Handler.createAsync is called through
        // reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
        }
        val constructor = try {
            Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
        } catch (e: NoSuchMethodException) {
            // If the hidden constructor taking an async flag is missing, this falls back to an
            // ordinary synchronous Handler.
            return Handler(looper)
        }
        // Passing true as the third argument marks the handler's messages as asynchronous.
        return constructor.newInstance(looper, null, true)
    }
}

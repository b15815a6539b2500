@file:JvmName("Dimensions")

package app.util

import android.content.Context
import kotlin.math.roundToInt

/** Converts a length in dp to whole pixels with the display density of [context]. */
fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()

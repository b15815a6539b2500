/*
 * Static helper with no state of its own; it only sets fields on the Paint that a caller passes
 * in.
 */
package app.dsl;

import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Shader;

/**
 * Paint set-up shared by the gauge drawing code (GaugeRenderer, GaugeView).
 */
public final class PaintHelper {
    private PaintHelper() {
    }

    /**
     * Puts the shared Paint back into a known state before a draw step: the given shader, path
     * effect and mask filter (null clears each one) and the anti-alias flag.
     */
    public static void reset(Paint paint, Shader shader, PathEffect pathEffect, MaskFilter maskFilter, boolean antiAlias) {
        // Colour, style and stroke width are not touched, so each caller still sets those after
        // reset.
        paint.setShader(shader);
        paint.setPathEffect(pathEffect);
        paint.setMaskFilter(maskFilter);
        paint.setAntiAlias(antiAlias);
    }
}

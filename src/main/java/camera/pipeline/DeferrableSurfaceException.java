package camera.pipeline;

import androidx.camera.core.impl.DeferrableSurface;

/**
 * Checked exception that carries the DeferrableSurface the message refers to.
 */
public final class DeferrableSurfaceException extends Exception {
   public final DeferrableSurface surface;

   public DeferrableSurfaceException(String message, DeferrableSurface surface) {
      super(message);
      this.surface = surface;
   }
}

package camera.pipeline;

import B.H_2;

/**
 * Checked exception that carries the H_2 surface the message refers to.
 */
public final class DeferrableSurfaceException extends Exception {
   public final H_2 surface;

   public DeferrableSurfaceException(String message, H_2 surface) {
      super(message);
      this.surface = surface;
   }
}

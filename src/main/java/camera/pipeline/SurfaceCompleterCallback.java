package camera.pipeline;

import androidx.camera.core.impl.DeferrableSurface;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.concurrent.futures.CallbackToFutureAdapter;

/**
 * Kind 0 ties the completer to the surface's termination future. Any other kind ties it to the
 * surface's close future.
 */
public final class SurfaceCompleterCallback implements CallbackToFutureAdapter.Resolver {
   public final int kind;
   public final DeferrableSurface surface;

   public SurfaceCompleterCallback(DeferrableSurface surface, int kind) {
      this.kind = kind;
      this.surface = surface;
   }

   @Override
   public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
      switch (this.kind) {
         case 0:
            DeferrableSurface deferrableSurface = this.surface;
            // The completer completes when the surface terminates, and the string returned labels
            // it.
            Futures.propagate(deferrableSurface.getTerminationFuture(), completer);
            return "DeferrableSurface-termination(" + deferrableSurface + ")";
         default:
            DeferrableSurface deferrableSurface2 = this.surface;
            Futures.propagate(deferrableSurface2.getCloseFuture(), completer);
            return "DeferrableSurface-close(" + deferrableSurface2 + ")";
      }
   }
}

package camera.pipeline;

import B.H_2;

/**
 * Kind 0 stores the completer as the surface's termination completer d. Any other kind stores it
 * as the close completer f.
 */
public final class SurfaceCompleterCallback implements R.j_2 {
   public final int kind;
   public final H_2 surface;

   public SurfaceCompleterCallback(H_2 surface, int kind) {
      this.kind = kind;
      this.surface = surface;
   }

   @Override
   public final Object t(R.i completer) {
      switch (this.kind) {
         case 0:
            H_2 deferrableSurface = this.surface;
            // The completer is stored under the surface's lock a, and the string returned labels
            // it.
            synchronized (deferrableSurface.a) {
               deferrableSurface.d = completer;
            }
            return "DeferrableSurface-termination(" + deferrableSurface + ")";
         default:
            H_2 deferrableSurface2 = this.surface;
            synchronized (deferrableSurface2.a) {
               deferrableSurface2.f = completer;
            }
            return "DeferrableSurface-close(" + deferrableSurface2 + ")";
      }
   }
}

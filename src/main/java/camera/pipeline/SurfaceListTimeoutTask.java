package camera.pipeline;

import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

public final class SurfaceListTimeoutTask implements Runnable {
   public final R.i completer;
   public final z1.a_2 future;
   public final long timeoutMillis;

   public SurfaceListTimeoutTask(
      z1.a_2 future, R.i completer, long timeoutMillis
   ) {
      this.future = future;
      this.completer = completer;
      this.timeoutMillis = timeoutMillis;
   }

   /**
    * Runs when the time limit is up. If the future is still pending, the completer fails with a
    * TimeoutException naming the limit, and the future is then cancelled with interruption. A
    * future that is already done is left alone.
    */
   @Override
   public final void run() {
      Future pending = this.future;
      if (!pending.isDone()) {
         TimeoutException timeoutException = new TimeoutException("Cannot complete surfaceList within " + this.timeoutMillis);
         this.completer.b(timeoutException);
         pending.cancel(true);
      }
   }
}

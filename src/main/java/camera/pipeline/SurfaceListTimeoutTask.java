/*
 * A Runnable that enforces a deadline on a pending future. When run, if the future has not
 * finished, it fails the completer with a TimeoutException naming the limit in milliseconds and
 * then cancels the future, interrupting it if running.
 */
package camera.pipeline;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

public final class SurfaceListTimeoutTask implements Runnable {
   public final CallbackToFutureAdapter.Completer completer;
   public final ListenableFuture future;
   public final long timeoutMillis;

   public SurfaceListTimeoutTask(
      ListenableFuture future, CallbackToFutureAdapter.Completer completer, long timeoutMillis
   ) {
      this.future = future;
      this.completer = completer;
      this.timeoutMillis = timeoutMillis;
   }

   @Override
   public final void run() {
      Future pending = this.future;
      // A future that has already finished is left alone, so a late run does nothing.
      if (!pending.isDone()) {
         TimeoutException timeoutException = new TimeoutException("Cannot complete surfaceList within " + this.timeoutMillis);
         this.completer.setException(timeoutException);
         pending.cancel(true);
      }
   }
}

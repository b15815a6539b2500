package elm327;

import camera.pipeline.InitRunnable;
import N1.Intrinsics;
import t1.i;
import v0.a_2;
import v0.j_2;

import android.content.Context;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorInitializer implements j_2 {
   
   public final Context context;


   /**
    * Kind 1 keeps the application context, so no Activity is retained; any other kind keeps the
    * given context.
    */
   public ExecutorInitializer(Context context, int kind) {
      switch (kind) {
         case 1:
            this.context = context.getApplicationContext();
            return;
         default:
            Intrinsics.e(context, "context");
            this.context = context;
            return;
      }
   }

   @Override
   public void a(i callback) {
      a_2 threadFactory = new a_2("EmojiCompatInitializer");
      // No core threads and at most one worker; the idle worker ends after 15 s.
      ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
      executor.allowCoreThreadTimeOut(true);
      executor.execute(new InitRunnable(this, callback, executor, 8));
   }


}

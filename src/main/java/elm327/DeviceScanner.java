package elm327;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

/**
 * Holds the context that the setup screen's Bluetooth device scan checks permissions in and
 * registers its discovery receiver with.
 */
public final class DeviceScanner {
   
   public final Context context;


   /**
    * Kind 1 keeps the application context, so no Activity is retained; any other kind keeps the
    * given context.
    */
   public DeviceScanner(Context context, int kind) {
      switch (kind) {
         case 1:
            this.context = context.getApplicationContext();
            return;
         default:
            Intrinsics.checkNotNullParameter(context, "context");
            this.context = context;
            return;
      }
   }



}

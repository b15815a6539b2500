package camera.pipeline;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.view.Surface;

import androidx.profileinstaller.ProfileInstallerInitializer;

import app.prefs.SettingsStore;
import app.sort.LabelComparator;
import app.ui.AppGroupHolder;
import app.ui.AppInfo;
import app.ui.CompatUtils;

import B.H_2;
import B.L_2;
import B.S_2;
import B.X_2;
import B.Y_2;
import B.k_2;
import B.o_2;
import B.s0_2;
import B.s_2;
import B.t_2;

import com.renrira.revwatch.DashboardActivity;
import com.renrira.revwatch.ui.BrandSplashOverlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A single Runnable that dispatches on kind. What first and second hold depends on kind, and a
 * mismatch fails with ClassCastException.
 */
public final class SurfaceTask implements Runnable {
   public final int kind;
   public final Object first;
   public final Object second;

   public SurfaceTask(Object first, int kind, Object second) {
      this.kind = kind;
      this.first = first;
      this.second = second;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            H_2 deferrableSurface = (H_2)this.first;
            String stackTrace = (String)this.second;

            try {
               // Blocks until future e completes. Counter n is decremented only after a normal
               // completion.
               deferrableSurface.e.get();
               deferrableSurface.e(H_2.n.decrementAndGet(), H_2.m.get(), "Surface terminated");
               return;
            } catch (Exception e) {
               // The captured stack trace is logged first. The exception is then built under lock
               // a, so the closed flag and use count are read together.
               s0.a_2.e("DeferrableSurface", "Unexpected surface termination for " + deferrableSurface + "\nStack Trace:\n" + stackTrace);
               synchronized (deferrableSurface.a) {
                  String errorMessage = String.format(
                     "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                     deferrableSurface,
                     deferrableSurface.c,
                     deferrableSurface.b
                  );
                  throw new IllegalArgumentException(errorMessage, e);
               }
            }
         }
         case 1: {
            A.d_2 source = (A.d_2)this.first;
            X_2 stateObserver = (X_2)this.second;
            ((androidx.lifecycle.z_2)source.L_3).g(stateObserver);
            return;
         }
         case 2: {
            X_2 stateObserver = (X_2)this.first;
            // Nothing happens unless flag K is set.
            if (stateObserver.K.get()) {
               Y_2 stateEvent = (Y_2)this.second;
               N.d_2 controller = stateObserver.L;
               t_2 cameraState = (t_2)stateEvent.a;
               N.k_2 idle = N.k_2.IDLE;
               // A closing or released state resets the controller to IDLE and cancels any pending
               // start chain without interrupting it.
               if (cameraState != t_2.CLOSING
                  && cameraState != t_2.CLOSED
                  && cameraState != t_2.RELEASING
                  && cameraState != t_2.RELEASED) {
                  // Opening states build the start chain only once: b stays true until a closing
                  // state clears it. The chain is stored in f so that branch can cancel it.
                  if ((
                        cameraState == t_2.OPENING
                           || cameraState == t_2.OPEN
                           || cameraState == t_2.PENDING_OPEN
                     )
                     && !controller.b) {
                     controller.a(idle);
                     ArrayList callbacks = new ArrayList<>();
                     s_2 camera = (s_2)controller.c;
                     E.d_2 initialization = E.d_2.b(D.k_2.U(new J.e_2(controller, camera, callbacks, 1)));
                     N.b_2 initializationTask = new N.b_2(controller);
                     D.a_2 callerExecutor = D.k_2.L();
                     E.b_2 nextStage = E.f_2.f(initialization, initializationTask, callerExecutor);
                     N.b_2 openTask = new N.b_2(controller);
                     D.a_2 openExecutor = D.k_2.L();
                     E.d_2 scheduledTask = E.f_2.f(nextStage, new A.g_2(4, openTask), openExecutor);
                     controller.f = scheduledTask;
                     C0.c_2 cleanup = new C0.c_2(controller, callbacks, camera, 6);
                     D.a_2 listenerExecutor = D.k_2.L();
                     scheduledTask.a(new E.e_2(scheduledTask, 0, cleanup), listenerExecutor);
                     controller.b = true;
                  }
               } else {
                  controller.a(idle);
                  if (controller.b) {
                     controller.b = false;
                     Future scheduled = (E.d_2)controller.f;
                     if (scheduled != null) {
                        scheduled.cancel(false);
                        controller.f = null;
                     }
                  }
               }
            }

            return;
         }
         case 3: {
            ((ProfileInstallerInitializer)this.first).getClass();
            Handler handler;
            if (Build.VERSION.SDK_INT >= 28) {
               handler = F0.j_2.a(Looper.getMainLooper());
            } else {
               Looper mainLooper = Looper.getMainLooper();
               handler = new Handler(mainLooper);
            }

            // Math.max(1000, 1) is 1000, so the jitter is 0–999 ms and the post lands 5000–5999 ms
            // later.
            int maxStartDelayMs = new Random().nextInt(Math.max(1000, 1));
            Context appContext = (Context)this.second;
            handler.postDelayed(new F0.g_2(appContext, 0), (long)maxStartDelayMs + 5000L);
            return;
         }
         case 4: {
            J.h cameraRenderer = (J.h)this.first;
            J.r_2 outputSurface = (J.r_2)this.second;
            D.f_2 executor = cameraRenderer.c;
            F.d_2 releaseCallback = new F.d_2(cameraRenderer, 1, outputSurface);
            boolean pendingRequest;
            // The executor and callback are set, and h is read, under the same lock. If h was
            // already set, a() runs now, outside the lock.
            synchronized (outputSurface.a) {
               outputSurface.g = executor;
               outputSurface.f = releaseCallback;
               pendingRequest = outputSurface.h;
            }

            if (pendingRequest) {
               outputSurface.a();
            }

            Surface hostSurface = outputSurface.b;
            J.j_2 glPipeline = cameraRenderer.a;
            glPipeline.d(true);
            glPipeline.c();
            HashMap targetSurfaces = glPipeline.b;
            // The host surface is registered only once, and an existing entry is kept.
            if (!targetSurfaces.containsKey(hostSurface)) {
               targetSurfaces.put(hostSurface, J.j_2.t);
            }

            cameraRenderer.h.put(outputSurface, hostSurface);
            return;
         }
         case 5: {
            J.h cameraRenderer = (J.h)this.first;
            cameraRenderer.i++;
            J.j_2 glPipeline = cameraRenderer.a;
            glPipeline.d(true);
            glPipeline.c();
            int textureId = glPipeline.i;
            // The texture buffer is sized to the requested resolution, for example 1920×1080.
            SurfaceTexture surfaceTexture = new SurfaceTexture(textureId);
            z.b0_2 surfaceRequest = (z.b0_2)this.second;
            int width = surfaceRequest.b.getWidth();
            int height = surfaceRequest.b.getHeight();
            surfaceTexture.setDefaultBufferSize(width, height);
            Surface surface = new Surface(surfaceTexture);
            J.g_2 releaseListener = new J.g_2(cameraRenderer, surfaceTexture, surface);
            surfaceRequest.a(surface, cameraRenderer.c, releaseListener);
            // The frame listener is attached after the surface is handed to the request and is
            // delivered on handler d.
            surfaceTexture.setOnFrameAvailableListener(cameraRenderer, cameraRenderer.d);
            return;
         }
         case 6: {
            J.r_2 outputSurface = (J.r_2)this.first;
            outputSurface.getClass();
            k0.a_2 consumer = (k0.a_2)((AtomicReference)this.second).get();
            consumer.a(new z.g_2(outputSurface));
            return;
         }
         case 7: {
            A.g_2 holder = (A.g_2)this.first;
            N.l_2 listenerHost = (N.l_2)holder.L;
            z.b0_2 surfaceRequest = (z.b0_2)this.second;
            listenerHost.U.m(surfaceRequest);
            return;
         }
         case 8: {
            N.v_2 previewHost = (N.v_2)this.first;
            z.b0_2 surfaceRequest = (z.b0_2)this.second;
            // The fields are cleared only when they still hold this same request, so a newer
            // request is left in place.
            if (previewHost.h != null && previewHost.h == surfaceRequest) {
               previewHost.h = null;
               previewHost.g = null;
            }

            if (previewHost.l != null) {
               previewHost.l.b();
               previewHost.l = null;
            }

            return;
         }
         case 9: {
            int flags = DashboardActivity.defaultFlags;
            return;
         }
         case 10: {
            BrandSplashOverlay brandSplashOverlay = (BrandSplashOverlay)this.first;
            M1.a_2 onDone = (M1.a_2)this.second;
            // 8 is View.GONE. The overlay is hidden and its letters removed before onDone is
            // called.
            brandSplashOverlay.setVisibility(8);
            brandSplashOverlay.letterRow.removeAllViews();
            onDone.a();
            return;
         }
         case 11: {
            AppGroupHolder holder = (AppGroupHolder)this.first;
            Context context = (Context)this.second;
            Intent mainIntent = new Intent("android.intent.action.MAIN", null);
            mainIntent.addCategory("android.intent.category.LAUNCHER");
            Iterable launchers;
            // API 33 and later use the flags-object overload of queryIntentActivities.
            if (Build.VERSION.SDK_INT >= 33) {
               launchers = context.getPackageManager().queryIntentActivities(mainIntent, CompatUtils.resolveInfoFlags());
            } else {
               launchers = context.getPackageManager().queryIntentActivities(mainIntent, 0);
            }

            // Every launcher entry except this app itself
            ArrayList result = new ArrayList<>();
            Iterator iterator = launchers.iterator();

            while(iterator.hasNext()) {
               Object element = iterator.next();
               ResolveInfo candidate = (ResolveInfo)element;
               if (!N1.f_2.a(candidate.activityInfo.packageName, context.getPackageName())) {
                  result.add(element);
               }
            }

            ArrayList collection = new ArrayList<>(B1.k_2.e0(result, 10));
            SettingsStore settings = SettingsStore.INSTANCE;
            Iterator iterator2 = result.iterator();

            while(iterator2.hasNext()) {
               ResolveInfo info = (ResolveInfo)iterator2.next();
               String packageName = info.activityInfo.packageName;

               // Custom labels are stored as "package\tlabel" lines
               String savedLabels = settings.getPreferences(context).getString("custom_app_labels", null);
               String customLabel;
               if (savedLabels != null) {
                  Iterator lines = T1.f_2.X0(savedLabels, new String[]{"\n"}, 0, 6).iterator();
                  Object line;
                  do {
                     if (!lines.hasNext()) {
                        line = null;
                        break;
                     }
                     line = lines.next();
                  } while (!T1.n_2.D0((String)line, packageName.concat("\t")));

                  String labelLine = (String)line;
                  if (labelLine != null) {
                     customLabel = T1.f_2.c1(labelLine, "\t");
                  } else {
                     customLabel = null;
                  }
               } else {
                  customLabel = null;
               }

               String customIconUri = settings.getCustomAppIcon(context, packageName);
               Drawable icon;
               // A "file:" URI is loaded from that path. "iconpack:pkg:name" is looked up as a
               // drawable in pkg and needs exactly two parts. Any other form, or a failed lookup,
               // falls back to the app's own icon.
               if (customIconUri != null) {
                  if (T1.n_2.D0(customIconUri, "file:")) {
                     icon = Drawable.createFromPath(T1.f_2.T0(customIconUri, "file:"));
                  } else if (T1.n_2.D0(customIconUri, "iconpack:")) {
                     List parts = T1.f_2.X0(T1.f_2.T0(customIconUri, "iconpack:"), new String[]{":"}, 2, 2);
                     if (parts.size() == 2) {
                        String pkg = (String)parts.get(0);
                        String name = (String)parts.get(1);

                        try {
                           Resources res = context.getPackageManager().getResourcesForApplication(pkg);
                           int resId = res.getIdentifier(name, "drawable", pkg);
                           // getIdentifier returns 0 when no such drawable exists.
                           icon = resId != 0 ? res.getDrawable(resId, (Resources.Theme)null) : null;
                        } catch (Exception e) {
                           icon = null;
                        }
                     } else {
                        icon = null;
                     }
                  } else {
                     icon = null;
                  }

                  if (icon == null) {
                     icon = info.loadIcon(context.getPackageManager());
                  }
               } else {
                  icon = info.loadIcon(context.getPackageManager());
               }

               int appFlags;
               try {
                  if (Build.VERSION.SDK_INT >= 33) {
                     appFlags = context.getPackageManager().getApplicationInfo(packageName, CompatUtils.appInfoFlags()).flags;
                  } else {
                     appFlags = context.getPackageManager().getApplicationInfo(packageName, 0).flags;
                  }
               } catch (Exception e) {
                  // If the lookup fails, flags are 0 and the app counts as non-system.
                  appFlags = 0;
               }

               // Bit 1 is ApplicationInfo.FLAG_SYSTEM.
               boolean isSystemApp = (appFlags & 1) != 0;
               if (customLabel == null) {
                  customLabel = info.loadLabel(context.getPackageManager()).toString();
               }

               collection.add(new AppInfo(customLabel, packageName, icon, isSystemApp));
            }

            // The list is sorted and then handed to the view with the hidden set. A missing
            // "hidden_apps" entry gives an empty set.
            List apps = B1.i.n0(collection, new LabelComparator(4));
            SharedPreferences sharedPreferences = settings.getPreferences(context);
            Set emptySet = B1.s_2.a;
            Set<String> stored = sharedPreferences.getStringSet("hidden_apps", emptySet);
            Set current = stored != null ? stored : emptySet;
            Runnable update = new AppListUpdate(holder, apps, current, 5);
            // The update is posted to the RecyclerView so it is applied on that view's thread.
            holder.recyclerView.post(update);
            return;
         }
         case 12: {
            c0.b_2 fontCallback = (c0.b_2)this.first;
            Typeface typeface = (Typeface)this.second;
            fontCallback.h(typeface);
            return;
         }
         case 13: {
            Runnable runnable = (Runnable)this.second;
            g.m_2 executor = (g.m_2)this.first;
            executor.getClass();

            // a() runs in finally, so it runs even when the runnable throws.
            try {
               runnable.run();
               return;
            } finally {
               executor.a();
            }
         }
         case 14: {
            // The callback is removed from both the set and the map.
            N.c_2 registry = ((s.k_2)this.first).f0;
            HashSet listeners = (HashSet)registry.b;
            k_2 callback = (k_2)this.second;
            listeners.remove(callback);
            ((ArrayMap)registry.c).remove(callback);
            return;
         }
         case 15: {
            s.k_2 control = (s.k_2)this.first;
            long timeout = control.p();
            R.l_2 future = D.k_2.U(new s.h(control, timeout));
            D.a_2 executor = D.k_2.L();
            E.f_2.e(true, future, (R.i)this.second, executor);
            return;
         }
         case 16:
            ((k_2)this.first).b((o_2)this.second);
            return;
         case 17:
            ((k_2)this.first).c((t1.f_2)this.second);
            return;
         case 18: {
            s.i frameMonitor = (s.i)this.first;
            frameMonitor.getClass();
            HashSet matched = new HashSet<>();
            HashSet waiters = (HashSet)frameMonitor.b;

            // Matches are collected first and removed after the loop, because removing from the
            // HashSet while iterating would throw ConcurrentModificationException.
            for (s.j_2 waiter : (HashSet<s.j_2>)waiters) {
               if (waiter.e((TotalCaptureResult)this.second)) {
                  matched.add(waiter);
               }
            }

            if (!matched.isEmpty()) {
               waiters.removeAll(matched);
            }

            return;
         }
         case 19: {
            s.u_2 controller = (s.u_2)this.first;
            A.e_2 binding = controller.q;
            R.i completer = (R.i)this.second;
            // Without a binding the completer gets FALSE.
            if (binding == null) {
               completer.a(Boolean.FALSE);
            } else {
               String key = s.u_2.t(binding);
               completer.a(controller.a.H(key));
            }

            return;
         }
         // The Surface is released before the SurfaceTexture it wraps.
         case 20:
            ((Surface)this.first).release();
            ((SurfaceTexture)this.second).release();
            return;
         case 21: {
            s.u_2 controller = (s.u_2)this.first;
            String key = (String)this.second;
            controller.q("Use case " + key + " INACTIVE", null);
            LinkedHashMap currentUseCases = (LinkedHashMap)controller.a.M;
            // I() runs whether or not the key is known.
            if (!currentUseCases.containsKey(key)) {
               controller.I();
               return;
            }

            s0_2 currentUseCaseState = (s0_2)currentUseCases.get(key);
            currentUseCaseState.d = false;
            // The entry is removed only when both d and c are false.
            if (!currentUseCaseState.c) {
               currentUseCases.remove(key);
            }

            controller.I();
            return;
         }
         case 22: {
            L_2 attachment = (L_2)this.first;
            attachment.getClass();
            S_2 listener = (S_2)this.second;
            listener.c(attachment);
            return;
         }
         case 23: {
            ((z.T_2)this.first).a();
            z.T_2 secondSurface = (z.T_2)this.second;
            // The second surface may be null.
            if (secondSurface != null) {
               secondSurface.a();
            }

            return;
         }
         case 24: {
            z.N_2 attachment = (z.N_2)this.first;
            attachment.getClass();
            S_2 listener = (S_2)this.second;
            listener.c(attachment);
            return;
         }
         default:
            ((z.Q_2)this.first).m((z.b0_2)this.second);
            return;
      }
   }
}

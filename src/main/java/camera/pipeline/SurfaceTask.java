/*
 * Runs one of several unrelated actions chosen by kind, casting the two payload objects to
 * whatever that action needs. Kind 10 hides a splash overlay, clears its letter views and then
 * calls a completion function. Kind 12 hands a loaded typeface to a font callback, and kind 20
 * releases a Surface and a SurfaceTexture. Kind 11 builds the launcher app list with custom
 * labels, icons and system flags, sorts it, and posts it with the hidden-app set to the holder's
 * list view. Kind 9 and any unlisted kind do nothing.
 */
package camera.pipeline;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Surface;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import app.prefs.SettingsStore;
import app.sort.LabelComparator;
import app.ui.AppGroupHolder;
import app.ui.AppInfo;
import app.ui.AppListUpdate;
import app.ui.CompatUtils;

import com.renrira.revwatch.ui.BrandSplashOverlay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SurfaceTask implements Runnable {
   /**
    * Selects the branch in run. First and second must match the types that branch casts to, or run
    * throws ClassCastException.
    */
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
         case 9: {
            return;
         }
         case 10: {
            BrandSplashOverlay brandSplashOverlay = (BrandSplashOverlay)this.first;
            Function0 onDone = (Function0)this.second;
            // The overlay is hidden and its letters removed before onDone is
            // called.
            brandSplashOverlay.setVisibility(View.GONE);
            brandSplashOverlay.letterRow.removeAllViews();
            onDone.invoke();
            return;
         }
         case 11: {
            AppGroupHolder holder = (AppGroupHolder)this.first;
            Context context = (Context)this.second;
            // Asks the package manager for the activities shown in the launcher.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            Iterable launchers;
            // API 33 and above take a flags object rather than an int; the older path passes 0,
            // meaning no extra flags.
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
               // Leaves out activities of this app's own package, so the app never lists itself.
               if (!Intrinsics.areEqual(candidate.activityInfo.packageName, context.getPackageName())) {
                  result.add(element);
               }
            }

            // Sized to the filtered list, since one AppInfo is built per entry.
            ArrayList collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(result, 10));
            SettingsStore settings = SettingsStore.INSTANCE;
            Iterator iterator2 = result.iterator();

            while(iterator2.hasNext()) {
               ResolveInfo info = (ResolveInfo)iterator2.next();
               String packageName = info.activityInfo.packageName;

               // Custom labels are stored as "package\tlabel" lines
               String savedLabels = settings.getPreferences(context).getString("custom_app_labels", null);
               String customLabel;
               if (savedLabels != null) {
                  // The stored text is re-read and re-split for each app. Matching on the package
                  // plus a tab keeps com.a from taking com.ab's line, and for the line com.a, tab,
                  // My A the label becomes My A.
                  Iterator lines = StringsKt.split(savedLabels, new String[]{"\n"}, false, 0).iterator();
                  Object line;
                  do {
                     if (!lines.hasNext()) {
                        line = null;
                        break;
                     }
                     line = lines.next();
                  } while (!StringsKt.startsWith((String)line, packageName.concat("\t"), false));

                  String labelLine = (String)line;
                  if (labelLine != null) {
                     customLabel = StringsKt.substringAfter(labelLine, "\t", labelLine);
                  } else {
                     customLabel = null;
                  }
               } else {
                  customLabel = null;
               }

               String customIconUri = settings.getCustomAppIcon(context, packageName);
               Drawable icon;
               if (customIconUri != null) {
                  // A custom icon may be a file: path or iconpack:package:name. The split keeps at
                  // most two parts, so iconpack:p.k:ic_x gives package p.k and drawable ic_x, and
                  // any other form yields no icon.
                  if (StringsKt.startsWith(customIconUri, "file:", false)) {
                     icon = Drawable.createFromPath(StringsKt.removePrefix(customIconUri, "file:"));
                  } else if (StringsKt.startsWith(customIconUri, "iconpack:", false)) {
                     List parts = StringsKt.split(StringsKt.removePrefix(customIconUri, "iconpack:"), new String[]{":"}, false, 2);
                     if (parts.size() == 2) {
                        String pkg = (String)parts.get(0);
                        String name = (String)parts.get(1);

                        try {
                           // A missing icon-pack app, or a drawable that getIdentifier reports as
                           // 0, leaves the icon null instead of failing the list.
                           Resources res = context.getPackageManager().getResourcesForApplication(pkg);
                           int resId = res.getIdentifier(name, "drawable", pkg);
                           icon = resId != 0 ? res.getDrawable(resId, null) : null;
                        } catch (Exception e) {
                           icon = null;
                        }
                     } else {
                        icon = null;
                     }
                  } else {
                     icon = null;
                  }

                  // When the custom icon cannot be loaded, the activity's own icon is used.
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
                  // If the app info lookup fails, flags of 0 mark the app as not a system app.
                  appFlags = 0;
               }

               // A system app gets a dimmed uninstall button in the app menu.
               boolean isSystemApp = (appFlags & ApplicationInfo.FLAG_SYSTEM) != 0;
               // Without a saved label, the activity's label from the package manager is used.
               if (customLabel == null) {
                  customLabel = info.loadLabel(context.getPackageManager()).toString();
               }

               collection.add(new AppInfo(customLabel, packageName, icon, isSystemApp));
            }

            // Apps are ordered by LabelComparator before being shown.
            List apps = CollectionsKt.sortedWith(collection, new LabelComparator(4));
            SharedPreferences sharedPreferences = settings.getPreferences(context);
            Set emptySet = SetsKt.emptySet();
            Set<String> stored = sharedPreferences.getStringSet("hidden_apps", emptySet);
            // A missing hidden_apps set is treated as empty, so the update always gets a set.
            Set current = stored != null ? stored : emptySet;
            Runnable update = new AppListUpdate(holder, apps, current, 5);
            // Posting to the list view runs the update on its UI thread, whatever thread built
            // this list.
            holder.recyclerView.post(update);
            return;
         }
         case 12: {
            ResourcesCompat.FontCallback fontCallback = (ResourcesCompat.FontCallback)this.first;
            Typeface typeface = (Typeface)this.second;
            // Delivers the typeface to the callback on whatever thread runs this task.
            fontCallback.onFontRetrieved(typeface);
            return;
         }
         // Both objects are released here, so neither may be used after this task runs.
         case 20:
            ((Surface)this.first).release();
            ((SurfaceTexture)this.second).release();
            return;
      }
   }
}

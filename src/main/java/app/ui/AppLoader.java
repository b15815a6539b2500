/*
 * Runs off the UI thread to find installed icon packs. For each intent action in
 * IconPackActions.actions it asks PackageManager which activities answer it, and keeps one
 * IconPack per package. It then sorts the list and posts it, with the spinner, holder, dialog and
 * app it was given, back to the dialog's root view.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.iconpack.IconPackActions;
import app.iconpack.IconPack;
import app.sort.LabelComparator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class AppLoader implements Runnable {

    public final Context context;

    public final LinearLayout root;

    public final ProgressBar loader;

    public final AppGroupHolder owner;

    public final Dialog dialog;

    public final AppInfo app;

    public AppLoader(Context context, LinearLayout root, ProgressBar loader, AppGroupHolder owner, Dialog dialog, AppInfo app) {
        this.context = context;
        this.root = root;
        this.loader = loader;
        this.owner = owner;
        this.dialog = dialog;
        this.app = app;
    }

    @Override
    public final void run() {
        Context ctx = this.context;
        Intrinsics.checkNotNullParameter(ctx, "$ctx");
        LinearLayout root = this.root;
        Intrinsics.checkNotNullParameter(root, "$root");
        ProgressBar packsLoader = this.loader;
        Intrinsics.checkNotNullParameter(packsLoader, "$packsLoader");
        AppGroupHolder appGroupHolder = this.owner;
        Intrinsics.checkNotNullParameter(appGroupHolder, "this$0");
        Dialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        AppInfo app = this.app;
        Intrinsics.checkNotNullParameter(app, "$app");
        PackageManager pm = ctx.getPackageManager();
        List actions = IconPackActions.actions;
        // Collect one entry per package that answers any of the icon pack intents
        Set seen = new LinkedHashSet();
        ArrayList packs = new ArrayList();
        Iterator it = actions.iterator();
        while (it.hasNext()) {
            Intent intent = new Intent((String) it.next());
            // API 33 and later use the queryIntentActivities overload that takes flags from
            // CompatUtils; earlier versions pass 0.
            List<ResolveInfo> resolveInfo = Build.VERSION.SDK_INT >= 33 ? pm.queryIntentActivities(intent, CompatUtils.resolveInfoFlags()) : pm.queryIntentActivities(intent, 0);
            Intrinsics.checkNotNull(resolveInfo);
            for (ResolveInfo info : resolveInfo) {
                String packageName = info.activityInfo.packageName;
                // A package that answers several actions is kept once, with the label and icon
                // from its first match. The LinkedHashSet makes that check constant time.
                if (!seen.contains(packageName)) {
                    Intrinsics.checkNotNull(packageName);
                    seen.add(packageName);
                    String label = info.loadLabel(pm).toString();
                    Drawable icon = info.loadIcon(pm);
                    Intrinsics.checkNotNullExpressionValue(icon, "loadIcon(...)");
                    packs.add(new IconPack(label, packageName, icon));
                }
            }
        }
        // Sorting happens here, on the worker thread, so the posted list is ready to show.
        // LabelComparator with argument 6 sets the order.
        List sorted = CollectionsKt.sortedWith(packs, new LabelComparator(6));
        // View.post runs PackLoadRunnable on the UI thread, where views may be touched. When no
        // packs are found, an empty list is still posted.
        root.post(new PackLoadRunnable(packsLoader, sorted, appGroupHolder, ctx, root, dialog, app, 0));
    }
}

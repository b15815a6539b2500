package apps;

import android.content.Context;
import android.content.Intent;

import app.ui.AppInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Tap on an app of the drawer: starts the app's launch intent; an app without one is left alone. */
public final class AppTapHandler implements Function1<AppInfo, Unit> {
    public final Context context;

    public AppTapHandler(Context context) {
        this.context = context;
    }

    @Override
    public final Unit invoke(AppInfo app) {
        Intent launch = this.context.getPackageManager().getLaunchIntentForPackage(app.packageName);
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(launch);
        }
        return Unit.INSTANCE;
    }
}

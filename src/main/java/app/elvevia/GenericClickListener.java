package app.elvevia;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.ui.AppGroupHolder;

import com.renrira.revwatch.QrScanActivity;
import com.renrira.revwatch.SetupActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Click handler whose target type depends on action: 0 QrScanActivity, 1 AppGroupHolder, and
 * any other value any Context. A target of another type fails the cast.
 */
public final class GenericClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public GenericClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.action;
        Object obj = this.target;
        switch (i) {
            case 0:
                QrScanActivity qrScanActivity = (QrScanActivity) obj;
                Intrinsics.checkNotNullParameter(qrScanActivity, "this$0");
                view.performHapticFeedback(6);
                qrScanActivity.finish();
                return;
            case 1:
                AppGroupHolder appGroupHolder = (AppGroupHolder) obj;
                Intrinsics.checkNotNullParameter(appGroupHolder, "this$0");
                view.performHapticFeedback(6);
                appGroupHolder.stopEditing();
                return;
            default:
                view.performHapticFeedback(6);
                Context context = (Context) obj;
                // Opens the setup screen from whatever context was supplied.
                context.startActivity(new Intent(context, SetupActivity.class));
                return;
        }
    }
}

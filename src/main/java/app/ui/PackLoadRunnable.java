package app.ui;

import B.r0_2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.iconpack.IconPack;
import app.util.Compare;

import java.util.List;

import z.U_2;

/**
 * A Runnable whose fields change meaning with kind. Kind 0 fills the icon-pack list of a dialog;
 * any other kind posts an image request. The field names follow kind 0.
 */
public final class PackLoadRunnable implements Runnable {
    public final Object context;
    public final Object root;
    public final int kind;
    public final Object owner;
    public final Object iconPacks;
    public final Object dialog;
    public final Object app;
    public final Object packsLoader;

    public PackLoadRunnable(Object packsLoader, Object iconPacks, Object owner, Object context, Object root, Object dialog, Object app, int kind) {
        this.kind = kind;
        this.packsLoader = packsLoader;
        this.iconPacks = iconPacks;
        this.owner = owner;
        this.context = context;
        this.root = root;
        this.dialog = dialog;
        this.app = app;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object dialogObj = this.dialog;
        Object appObj = this.app;
        Object ownerObj = this.owner;
        Object iconPacksObj = this.iconPacks;
        Object packsLoaderObj = this.packsLoader;
        switch (kind) {
            case 0:
                ProgressBar progressBar = (ProgressBar) packsLoaderObj;
                List<IconPack> iconPacks = (List) iconPacksObj;
                AppGroupHolder holder = (AppGroupHolder) ownerObj;
                Context ctx = (Context) this.context;
                LinearLayout root = (LinearLayout) this.root;
                Dialog dialog = (Dialog) dialogObj;
                AppInfo app = (AppInfo) appObj;
                N1.f_2.e(progressBar, "$packsLoader");
                N1.f_2.e(iconPacks, "$iconPacks");
                N1.f_2.e(holder, "this$0");
                N1.f_2.e(ctx, "$ctx");
                N1.f_2.e(root, "$root");
                N1.f_2.e(dialog, "$dialog");
                N1.f_2.e(app, "$app");
                // The loader is hidden before the buttons are added, including when the list is
                // empty.
                progressBar.setVisibility(8);
                for (IconPack pack : iconPacks) {
                    View iconBtn = AppGroupHolder.createButton(ctx, pack.label, 2131165332, 0, 0, 56);
                    // Each button opens the grid of its own pack through kind 1 of
                    // DialogClickListener.
                    iconBtn.setOnClickListener(new DialogClickListener(dialog, (AppGroupHolder) ownerObj, ctx, app, pack));
                    root.addView(iconBtn);
                }
                // An empty list gets a notice instead of buttons.
                if (iconPacks.isEmpty()) {
                    TextView empty = new TextView(ctx);
                    empty.setText("Aucun pack d'icônes installé");
                    empty.setTextSize(9.0f);
                    empty.setGravity(17);
                    empty.setTextColor(0xFF6B7588);
                    empty.setPadding(0, Compare.dpToPx(ctx, 8), 0, Compare.dpToPx(ctx, 4));
                    root.addView(empty);
                }
                return;
            default:
                z.A_2 analysis = (z.A_2) packsLoaderObj;
                z.K_2 camera = (z.K_2) iconPacksObj;
                Matrix sensorToBufferTransform = (Matrix) ownerObj;
                z.K_2 jpegCamera = (z.K_2) this.context;
                Rect jpegRotation = (Rect) this.root;
                z.u_2 resultBus = (z.u_2) this.dialog;
                R.i completer = (R.i) this.app;
                // A request is posted only when c0 is set. Otherwise the completer fails with a
                // detached error.
                if (analysis.c0) {
                    r0_2 ref = camera.h().a();
                    long timestamp = camera.h().b();
                    // Rotation is forced to 0 when O is set.
                    int rotation = analysis.O ? 0 : analysis.L;
                    z.f_2 envelope = new z.f_2(ref, timestamp, rotation, sensorToBufferTransform);
                    U_2 request = new U_2(jpegCamera, null, envelope);
                    // An empty rect is not applied to the request.
                    if (!jpegRotation.isEmpty()) {
                        request.b(jpegRotation);
                    }
                    resultBus.b(request);
                    // The completer finishes with null only after the request has been handed on.
                    completer.a(null);
                    return;
                }
                completer.b(new A1.f_2("ImageAnalysis is detached"));
                return;
        }
    }
}

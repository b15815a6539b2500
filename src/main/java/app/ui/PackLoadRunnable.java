/*
 * Finishes the icon-pack list for kind 0: it hides the loading spinner, then adds one button per
 * installed pack to the dialog's column. Each button opens that pack's picker through
 * DialogClickListener's kind 1 constructor, using the same dialog, holder, context and app. When
 * the list is empty, a centred message is added instead.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.iconpack.IconPack;
import app.util.Dimensions;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import com.renrira.revwatch.R;

/**
 * A Runnable whose fields change meaning with kind. Kind 0 fills the icon-pack list of a dialog;
 * no other kind is posted. The field names follow kind 0.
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

    /**
     * The argument order differs from the field order. Callers pass the spinner first and the kind
     * last.
     */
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
        // A kind other than 0 matches no case, so run does nothing.
        switch (this.kind) {
            case 0:
                ProgressBar progressBar = (ProgressBar) this.packsLoader;
                List<IconPack> iconPacks = (List) this.iconPacks;
                AppGroupHolder holder = (AppGroupHolder) this.owner;
                Context ctx = (Context) this.context;
                LinearLayout root = (LinearLayout) this.root;
                Dialog dialog = (Dialog) this.dialog;
                AppInfo app = (AppInfo) this.app;
                Intrinsics.checkNotNullParameter(progressBar, "$packsLoader");
                Intrinsics.checkNotNullParameter(iconPacks, "$iconPacks");
                Intrinsics.checkNotNullParameter(holder, "this$0");
                Intrinsics.checkNotNullParameter(ctx, "$ctx");
                Intrinsics.checkNotNullParameter(root, "$root");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                Intrinsics.checkNotNullParameter(app, "$app");
                // The spinner is hidden before any rows are added.
                progressBar.setVisibility(View.GONE);
                for (IconPack pack : iconPacks) {
                    View iconBtn = AppGroupHolder.createButton(ctx, pack.label, R.drawable.ic_icon_pack, 0, 0, 56);
                    // Each button gets its own listener, tied to the pack from this iteration.
                    iconBtn.setOnClickListener(new DialogClickListener(dialog, holder, ctx, app, pack));
                    root.addView(iconBtn);
                }
                // This check runs after the loop. With two packs there are two buttons and no
                // message; with none there is no button and only the message.
                if (iconPacks.isEmpty()) {
                    TextView empty = new TextView(ctx);
                    empty.setText("Aucun pack d'icônes installé");
                    empty.setTextSize(9.0f);
                    empty.setGravity(Gravity.CENTER);
                    empty.setTextColor(0xFF6B7588);
                    empty.setPadding(0, Dimensions.dpToPx(ctx, 8), 0, Dimensions.dpToPx(ctx, 4));
                    root.addView(empty);
                }
                return;
        }
    }
}

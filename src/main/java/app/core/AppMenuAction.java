package app.core;

import kotlin.Unit;

import kotlin.collections.SetsKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.elvevia.DialogActionListener;

import app.prefs.SettingsStore;

import app.ui.AppActionListener;
import app.ui.AppGroupHolder;
import app.ui.AppInfo;

import app.dialogs.ListBuilder;

import app.util.Dimensions;

import com.renrira.revwatch.R;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Set;

/**
 * Takes an AppInfo and shows that app's menu dialog (kind 1, the only kind created).
 */
public final class AppMenuAction extends Lambda implements Function1 {
    public final int kind;
    public final Object holder;
    public final Object context;

    public AppMenuAction(Object holder, int kind, Object context) {
        super(1);
        this.kind = kind;
        this.holder = holder;
        this.context = context;
    }

    @Override
    public final Object invoke(Object o) {
        switch (kind) {
            default:
                {
                    final AppInfo appInfo = (AppInfo) o;
                    Intrinsics.checkNotNullParameter(appInfo, "appInfo");
                    final Context ctx = (Context) this.context;
                    Intrinsics.checkNotNullExpressionValue(ctx, "$ctx");
                    final AppGroupHolder holder = (AppGroupHolder) this.holder;
                    SharedPreferences prefs = SettingsStore.INSTANCE.getPreferences(ctx);
                    // A missing key gives the empty default, and a null result is also treated as
                    // empty, so contains() below never sees null.
                    Set<String> hiddenApps = prefs.getStringSet("hidden_apps", SetsKt.emptySet());
                    if (hiddenApps == null) {
                        hiddenApps = SetsKt.emptySet();
                    }
                    // The hidden state picks the first button: "Afficher" with the expand icon for
                    // a hidden app, otherwise "Cacher" with collapse.
                    final boolean isHidden = hiddenApps.contains(appInfo.packageName);
                    final Dialog dialog = ListBuilder.createDialog(ctx);
                    LinearLayout menu = new LinearLayout(ctx);
                    menu.setOrientation(LinearLayout.VERTICAL);
                    menu.setBackground(ctx.getDrawable(R.drawable.dialog_bg_tech));
                    menu.setPadding(Dimensions.dpToPx(ctx, 10), Dimensions.dpToPx(ctx, 12), Dimensions.dpToPx(ctx, 10), Dimensions.dpToPx(ctx, 12));
                    TextView title = new TextView(ctx);
                    title.setText(appInfo.label);
                    title.setTextSize(10.0f);
                    title.setGravity(Gravity.CENTER);
                    title.setTextColor(-9734776);
                    title.setPadding(0, Dimensions.dpToPx(ctx, 2), 0, Dimensions.dpToPx(ctx, 4));
                    menu.addView(title);
                    // Mask 56 is 0x38, so bits 8 and 0x10 are both set: the default text color is
                    // used for text and icon, and the two zero color arguments are ignored.
                    FrameLayout hideButton = AppGroupHolder.createButton(ctx, isHidden ? "Afficher" : "Cacher", isHidden ? R.drawable.ic_expand : R.drawable.ic_collapse, 0, 0, 56);
                    hideButton.setOnClickListener(new AppActionListener(dialog, ctx, appInfo, holder, 4));
                    menu.addView(hideButton);
                    FrameLayout renameButton = AppGroupHolder.createButton(ctx, "Renommer", R.drawable.ic_app_edit, 0, 0, 56);
                    renameButton.setOnClickListener(new AppActionListener(dialog, holder, ctx, appInfo, 0));
                    menu.addView(renameButton);
                    FrameLayout iconButton = AppGroupHolder.createButton(ctx, "Changer l'icône", R.drawable.ic_icon_pack, 0, 0, 56);
                    iconButton.setOnClickListener(new AppActionListener(dialog, holder, ctx, appInfo, 1));
                    menu.addView(iconButton);
                    // System apps get a dimmed uninstall button that is created non-clickable;
                    // text and icon share one red.
                    FrameLayout uninstallButton = AppGroupHolder.createIconButton(ctx, "Désinstaller", R.drawable.ic_uninstall, -38037, -38037, !appInfo.isSystem);
                    if (!appInfo.isSystem) {
                        uninstallButton.setOnClickListener(new DialogActionListener(dialog, ctx, appInfo, 2));
                    }
                    menu.addView(uninstallButton);
                    // The content is set before the style is applied and the dialog is shown; keep
                    // this order.
                    dialog.setContentView(menu);
                    ListBuilder.applyStyle(dialog, ctx);
                    dialog.show();
                    return Unit.INSTANCE;
                }
        }
    }
}

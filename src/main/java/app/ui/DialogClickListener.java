/*
 * Handles one click in three different ways, picked by kind, with the five shared fields read as
 * different types in each case. Kind 0 saves a trimmed custom label for an app and asks the owning
 * holder to refresh. Kind 1 closes the icon-pack list, builds a fullscreen picker (header, hidden
 * suggestion row, search box, four-column grid), shows a spinner, and starts a background thread
 * that fills the picker. Any other kind builds a small wallpaper menu with an image row, five
 * preset colour rows and, when a wallpaper is stored, a reset row. The picker's adapter, scroll
 * listener, search watcher and loader all share the same Ref cells for the icon lists and the
 * displayed count.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.elvevia.DialogActionListener;
import app.elvevia.DialogDismissListener;
import app.iconpack.IconPack;
import app.prefs.SettingsStore;
import app.util.Dimensions;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import com.renrira.revwatch.R;

public final class DialogClickListener implements View.OnClickListener {
    /**
     * Any value other than 0 or 1 takes the wallpaper-menu branch.
     */
    public final int kind;
    /**
     * Holds the label EditText in kind 0, the IconPack in kind 1, and the SettingsViewHolder in
     * the wallpaper branch.
     */
    public final Object pack;
    public final Context context;
    /**
     * Holds the AppInfo in kinds 0 and 1; in the wallpaper branch it holds the image-pick
     * callback.
     */
    public final Object app;
    /**
     * Holds the AppGroupHolder in kinds 0 and 1; in the wallpaper branch it holds the colour
     * callback, which takes one argument.
     */
    public final Object owner;
    /**
     * Holds the Dialog in kinds 0 and 1; in the wallpaper branch it holds the reset callback.
     */
    public final Object dialog;

    /**
     * Always builds a kind 1 listener. Its argument order differs from the general constructor's,
     * so it only fits the pack-picker case.
     */
    public DialogClickListener(Dialog dialog, AppGroupHolder owner, Context context, AppInfo app, IconPack pack) {
        this.kind = 1;
        this.dialog = dialog;
        this.owner = owner;
        this.context = context;
        this.app = app;
        this.pack = pack;
    }

    /**
     * Callers must pass objects whose runtime types match what the chosen kind's branch casts them
     * to, or onClick throws ClassCastException.
     */
    public DialogClickListener(Object pack, Context context, Object app, Object owner, Object dialog, int kind) {
        this.kind = kind;
        this.pack = pack;
        this.context = context;
        this.app = app;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                Dialog labelDialog = (Dialog) this.dialog;
                final EditText labelInput = (EditText) this.pack;
                final Context labelCtx = this.context;
                final AppInfo labelApp = (AppInfo) this.app;
                final AppGroupHolder labelOwner = (AppGroupHolder) this.owner;
                // These checks throw before any haptic feedback or storage when a captured value
                // is null.
                Intrinsics.checkNotNullParameter(labelInput, "$input");
                Intrinsics.checkNotNullParameter(labelCtx, "$ctx");
                Intrinsics.checkNotNullParameter(labelApp, "$app");
                Intrinsics.checkNotNullParameter(labelOwner, "this$0");
                Intrinsics.checkNotNullParameter(labelDialog, "$dialog");
                v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                // The text is trimmed before saving. Nothing is stored or refreshed when the
                // result is blank.
                String newLabel = StringsKt.trim(labelInput.getText().toString()).toString();
                if (!StringsKt.isBlank(newLabel)) {
                    // The label is stored under the app's package name, and the refresh is
                    // requested only after the value is written.
                    SettingsStore.INSTANCE.setCustomAppLabel(labelCtx, labelApp.packageName, newLabel);
                    labelOwner.refreshAsync(labelCtx);
                }
                // The dialog is dismissed on every path, so a blank entry just closes it without
                // changing anything.
                labelDialog.dismiss();
                return;
            case 1:
                Intrinsics.checkNotNullParameter((Dialog) this.dialog, "$dialog");
                Intrinsics.checkNotNullParameter((AppGroupHolder) this.owner, "this$0");
                Context ctx = this.context;
                Intrinsics.checkNotNullParameter(ctx, "$ctx");
                final AppInfo app = (AppInfo) this.app;
                Intrinsics.checkNotNullParameter(app, "$app");
                final IconPack pack = (IconPack) this.pack;
                Intrinsics.checkNotNullParameter(pack, "$pack");
                v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                Dialog packDialog = (Dialog) this.dialog;
                final AppGroupHolder holder = (AppGroupHolder) this.owner;
                // The pack-list dialog is closed before the pack's resources are looked up. If
                // that lookup fails, the branch returns with nothing left on screen.
                packDialog.dismiss();
                Resources iconRes;
                try {
                    iconRes = ctx.getPackageManager().getResourcesForApplication(pack.packageName);
                } catch (Exception e) {
                    // Package not installed or resources unavailable
                    return;
                }
                // This new picker dialog is separate from the dismissed one; the close button,
                // adapter and loader all receive this instance.
                Dialog dialog = new Dialog(ctx, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
                // The Ref wrappers let the adapter, both listeners and the loader, which all get
                // these same objects below, see any later reassignment of element. Both cells
                // start out pointing at one shared empty list.
                final Ref.ObjectRef allDrawables = new Ref.ObjectRef(); allDrawables.element = EmptyList.INSTANCE;
                final Ref.ObjectRef filtered = new Ref.ObjectRef(); filtered.element = allDrawables.element;

                LinearLayout root = new LinearLayout(ctx);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setBackgroundColor(Color.BLACK);

                FrameLayout headerRow = new FrameLayout(ctx);
                LinearLayout.LayoutParams headerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                headerLp.topMargin = Dimensions.dpToPx(ctx, 6);
                headerRow.setLayoutParams(headerLp);

                TextView title = new TextView(ctx);
                title.setText(pack.label);
                title.setTextSize(10.0f);
                title.setTextColor(0xFF6B7588);
                FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleLp.gravity = Gravity.CENTER_HORIZONTAL;
                title.setLayoutParams(titleLp);
                headerRow.addView(title);

                ImageView closeBtn = new ImageView(ctx);
                closeBtn.setImageResource(R.drawable.ic_close);
                int closeSize = Dimensions.dpToPx(ctx, 28);
                FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(closeSize, closeSize);
                closeLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                closeLp.setMarginEnd(Dimensions.dpToPx(ctx, 8));
                closeBtn.setLayoutParams(closeLp);
                closeBtn.setBackgroundResource(R.drawable.bg_close_button);
                int pad = Dimensions.dpToPx(ctx, 5);
                closeBtn.setPadding(pad, pad, pad, pad);
                // Closes this picker, not the pack list, which is already dismissed.
                closeBtn.setOnClickListener(new DialogDismissListener(dialog, 2));
                headerRow.addView(closeBtn);
                root.addView(headerRow);

                LinearLayout suggestedSection = new LinearLayout(ctx);
                suggestedSection.setOrientation(LinearLayout.HORIZONTAL);
                suggestedSection.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams suggestLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                suggestLp.topMargin = Dimensions.dpToPx(ctx, 4);
                suggestLp.bottomMargin = Dimensions.dpToPx(ctx, 2);
                suggestLp.setMarginStart(Dimensions.dpToPx(ctx, 12));
                suggestLp.setMarginEnd(Dimensions.dpToPx(ctx, 12));
                suggestedSection.setLayoutParams(suggestLp);
                suggestedSection.setBackgroundColor(0xFF1A1A2E);
                int suggestPad = Dimensions.dpToPx(ctx, 6);
                int suggestPadH = Dimensions.dpToPx(ctx, 10);
                suggestedSection.setPadding(suggestPadH, suggestPad, suggestPadH, suggestPad);
                // Starts hidden; the loader receives both this row and its thumbnail.
                suggestedSection.setVisibility(View.GONE);

                TextView suggestLabel = new TextView(ctx);
                suggestLabel.setText("Suggéré");
                suggestLabel.setTextSize(9.0f);
                suggestLabel.setTextColor(0xFF6B7588);
                // A width of 0 with weight 1 lets the label take all leftover width, which pushes
                // the thumbnail to the end of the row.
                suggestedSection.addView(suggestLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

                ImageView suggestThumb = new ImageView(ctx);
                int thumbSize = Dimensions.dpToPx(ctx, 42);
                suggestThumb.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                suggestThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
                int thumbPad = Dimensions.dpToPx(ctx, 4);
                suggestThumb.setPadding(thumbPad, thumbPad, thumbPad, thumbPad);
                suggestedSection.addView(suggestThumb);
                root.addView(suggestedSection);

                EditText searchEdit = new EditText(ctx);
                searchEdit.setHint("Rechercher…");
                searchEdit.setHintTextColor(0xFF555555);
                searchEdit.setTextColor(Color.WHITE);
                searchEdit.setTextSize(12.0f);
                searchEdit.setSingleLine(true);
                searchEdit.setBackgroundColor(0xFF1A1A2E);
                int searchPadH = Dimensions.dpToPx(ctx, 12);
                int searchPadV = Dimensions.dpToPx(ctx, 6);
                searchEdit.setPadding(searchPadH, searchPadV, searchPadH, searchPadV);
                LinearLayout.LayoutParams searchLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                searchLp.topMargin = Dimensions.dpToPx(ctx, 4);
                searchLp.setMarginStart(Dimensions.dpToPx(ctx, 12));
                searchLp.setMarginEnd(Dimensions.dpToPx(ctx, 12));
                searchEdit.setLayoutParams(searchLp);
                root.addView(searchEdit);

                RecyclerView recyclerView = new RecyclerView(ctx, null);
                // Shows four icons per grid row.
                recyclerView.setLayoutManager(new GridLayoutManager(ctx, 4));
                recyclerView.setClipToPadding(false);
                // Clip-to-padding is off, so items scroll through the padding instead of being cut
                // at its edge.
                recyclerView.setPadding(Dimensions.dpToPx(ctx, 4), Dimensions.dpToPx(ctx, 6), Dimensions.dpToPx(ctx, 4), Dimensions.dpToPx(ctx, 8));
                // A height of 0 with weight 1 makes the grid fill whatever vertical space the
                // header, suggestion row and search box leave.
                LinearLayout.LayoutParams rvLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
                recyclerView.setLayoutParams(rvLp);
                recyclerView.setItemViewCacheSize(5);
                // Keep at most 10 recycled views of view type 0; entries already held beyond the
                // new cap are dropped.
                recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);
                // Tells RecyclerView that adapter changes never change its own size, so it can
                // skip a full relayout when items change.
                recyclerView.setHasFixedSize(true);

                final Ref.IntRef displayCount = new Ref.IntRef();
                int initialCount = ((List) filtered.element).size();
                // Gives min(15, size): a list of 40 gives 15, and a list of 7 gives 7. At this
                // point filtered is still the empty list, so the count starts at 0.
                displayCount.element = 15 <= initialCount ? 15 : initialCount;
                // Starts false. Only the scroll listener receives this flag.
                final Ref.BooleanRef isLoadingMore = new Ref.BooleanRef();

                // The adapter reads the filtered list and the displayed count through the same Ref
                // cells that the pager and the search watcher change.
                IconGridAdapter adapter = new IconGridAdapter(ctx, filtered, iconRes, app, pack,
                    holder, dialog, displayCount);
                recyclerView.setAdapter(adapter);
                // The pager and the search watcher share filtered and displayCount with the
                // adapter.
                recyclerView.addOnScrollListener(new PagingScrollListener(isLoadingMore, displayCount, filtered, adapter));
                searchEdit.addTextChangedListener(new SearchTextWatcher(filtered, allDrawables, displayCount, adapter));

                ProgressBar spinner = new ProgressBar(ctx);
                LinearLayout.LayoutParams spinnerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                spinnerLp.gravity = Gravity.CENTER_HORIZONTAL;
                spinnerLp.topMargin = Dimensions.dpToPx(ctx, 40);
                spinner.setLayoutParams(spinnerLp);
                spinner.setIndeterminate(true);
                // The spinner is added before the grid, so it sits above it while the grid and
                // search box are hidden during loading.
                root.addView(spinner);
                root.addView(recyclerView);
                recyclerView.setVisibility(View.GONE);
                searchEdit.setVisibility(View.GONE);
                dialog.setContentView(root);
                // The dialog is shown before the loader starts, so the spinner is visible for the
                // whole load.
                dialog.show();

                // Background thread: load icons from pack
                Thread loadThread = new Thread(new IconPackLoadTask(
                    ctx, pack, app, recyclerView, allDrawables, filtered,
                    displayCount, adapter, spinner, searchEdit, suggestThumb,
                    iconRes, suggestedSection, holder, dialog
                ));
                // The thread receives every view that still has to change after loading (grid,
                // spinner, search box, suggestion row and thumbnail), along with the shared Ref
                // cells.
                loadThread.start();
                return;
            default:
                // The holder is only null-checked and is not used anywhere else in this branch.
                Intrinsics.checkNotNullParameter((SettingsViewHolder) this.pack, "this$0");
                Function0 onWallpaperPick = (Function0) this.app;
                Intrinsics.checkNotNullParameter(onWallpaperPick, "$onWallpaperPick");
                Function1 onWallpaperColor = (Function1) this.owner;
                Intrinsics.checkNotNullParameter(onWallpaperColor, "$onWallpaperColor");
                Function0 onWallpaperReset = (Function0) this.dialog;
                Intrinsics.checkNotNullParameter(onWallpaperReset, "$onWallpaperReset");
                v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                Context menuCtx = this.context;
                // Throws NullPointerException when no context was supplied, before any view is
                // built.
                Intrinsics.checkNotNull(menuCtx);
                Dialog menuDialog = new Dialog(menuCtx);
                menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The menu closes on back or on a touch outside it, without calling any callback.
                menuDialog.setCancelable(true);
                menuDialog.setCanceledOnTouchOutside(true);
                LinearLayout menuRoot = new LinearLayout(menuCtx);
                menuRoot.setOrientation(LinearLayout.VERTICAL);
                menuRoot.setBackground(menuCtx.getDrawable(R.drawable.bg_glass));
                // The padding is 10dp on the left and right and 12dp on the top and bottom.
                menuRoot.setPadding(Dimensions.dpToPx(menuCtx, 10), Dimensions.dpToPx(menuCtx, 12), Dimensions.dpToPx(menuCtx, 10), Dimensions.dpToPx(menuCtx, 12));
                TextView titleCard = new TextView(menuCtx);
                titleCard.setText("Fond d'écran");
                titleCard.setTextSize(10.0f);
                titleCard.setGravity(Gravity.CENTER);
                titleCard.setTextColor(0xFF6B7588);
                titleCard.setPadding(0, Dimensions.dpToPx(menuCtx, 2), 0, Dimensions.dpToPx(menuCtx, 4));
                menuRoot.addView(titleCard);
                FrameLayout imgRow = new FrameLayout(menuCtx);
                LinearLayout.LayoutParams imgRowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimensions.dpToPx(menuCtx, 36));
                imgRowLp.topMargin = Dimensions.dpToPx(menuCtx, 4);
                imgRowLp.setMarginStart(Dimensions.dpToPx(menuCtx, 6));
                imgRowLp.setMarginEnd(Dimensions.dpToPx(menuCtx, 6));
                imgRow.setLayoutParams(imgRowLp);
                imgRow.setBackground(menuCtx.getDrawable(R.drawable.badge_bg));
                LinearLayout imgContent = new LinearLayout(menuCtx);
                imgContent.setOrientation(LinearLayout.HORIZONTAL);
                imgContent.setGravity(Gravity.CENTER);
                imgContent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ImageView imgIcon = new ImageView(menuCtx);
                imgIcon.setImageResource(R.drawable.ic_material_symbols_image);
                int iconSize = Dimensions.dpToPx(menuCtx, 16);
                LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(iconSize, iconSize);
                iconLp.setMarginEnd(Dimensions.dpToPx(menuCtx, 8));
                imgIcon.setLayoutParams(iconLp);
                imgIcon.setColorFilter(0xFFF1F5FF);
                imgContent.addView(imgIcon);
                TextView imgLabel = new TextView(menuCtx);
                imgLabel.setText("Image");
                imgLabel.setTextSize(11.0f);
                imgLabel.setTextColor(0xFFF1F5FF);
                imgContent.addView(imgLabel);
                imgRow.addView(imgContent);
                // Gets the menu dialog and the pick callback, with kind 1.
                imgRow.setOnClickListener(new WallpaperActionListener(menuDialog, onWallpaperPick, 1));
                menuRoot.addView(imgRow);
                // Each pair is a display label and an ARGB hex string; the order here is the order
                // of the rows.
                Pair[] colorData = new Pair[]{
                    new Pair("Noir", "#FF000000"),
                    new Pair("Gris foncé", "#FF1A1A2E"),
                    new Pair("Bleu nuit", "#FF0D1B2A"),
                    new Pair("Vert foncé", "#FF0A1F0A"),
                    new Pair("Rouge foncé", "#FF1A0A0A")
                };
                // Builds one 36dp row per pair, each with a colour dot and its label.
                for (Pair cb : (List<Pair>) CollectionsKt.listOf(colorData)) {
                    String label = (String) cb.getFirst();
                    String hex = (String) cb.getSecond();
                    FrameLayout row = new FrameLayout(menuCtx);
                    LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimensions.dpToPx(menuCtx, 36));
                    rowLp.topMargin = Dimensions.dpToPx(menuCtx, 4);
                    rowLp.setMarginStart(Dimensions.dpToPx(menuCtx, 6));
                    rowLp.setMarginEnd(Dimensions.dpToPx(menuCtx, 6));
                    row.setLayoutParams(rowLp);
                    row.setBackground(menuCtx.getDrawable(R.drawable.badge_bg));
                    LinearLayout rowContent = new LinearLayout(menuCtx);
                    rowContent.setOrientation(LinearLayout.HORIZONTAL);
                    rowContent.setGravity(Gravity.CENTER);
                    rowContent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    View colorDot = new View(menuCtx);
                    int dotSize = Dimensions.dpToPx(menuCtx, 14);
                    LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(dotSize, dotSize);
                    dotLp.setMarginEnd(Dimensions.dpToPx(menuCtx, 8));
                    colorDot.setLayoutParams(dotLp);
                    // Color.parseColor reads the #AARRGGBB string from the pair; a malformed
                    // string would throw IllegalArgumentException.
                    colorDot.setBackgroundColor(Color.parseColor(hex));
                    rowContent.addView(colorDot);
                    TextView rowLabel = new TextView(menuCtx);
                    rowLabel.setText(label);
                    rowLabel.setTextSize(11.0f);
                    rowLabel.setTextColor(0xFFF1F5FF);
                    rowContent.addView(rowLabel);
                    row.addView(rowContent);
                    // Gets the menu dialog, the colour callback and this row's hex string, with
                    // kind 4.
                    row.setOnClickListener(new DialogActionListener(menuDialog, onWallpaperColor, hex, 4));
                    menuRoot.addView(row);
                }
                // The null default means the reset row appears only when the "wallpaper" key holds
                // a string.
                String existingWallpaper = SettingsStore.INSTANCE.getPreferences(menuCtx).getString("wallpaper", null);
                if (existingWallpaper != null) {
                    FrameLayout resetRow = new FrameLayout(menuCtx);
                    LinearLayout.LayoutParams resetRowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimensions.dpToPx(menuCtx, 36));
                    resetRowLp.topMargin = Dimensions.dpToPx(menuCtx, 4);
                    resetRowLp.setMarginStart(Dimensions.dpToPx(menuCtx, 6));
                    resetRowLp.setMarginEnd(Dimensions.dpToPx(menuCtx, 6));
                    resetRow.setLayoutParams(resetRowLp);
                    resetRow.setBackground(menuCtx.getDrawable(R.drawable.badge_bg));
                    LinearLayout resetContent = new LinearLayout(menuCtx);
                    resetContent.setOrientation(LinearLayout.HORIZONTAL);
                    resetContent.setGravity(Gravity.CENTER);
                    resetContent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    ImageView resetIcon = new ImageView(menuCtx);
                    resetIcon.setImageResource(R.drawable.ic_material_symbols_restart_alt);
                    int resetIconSize = Dimensions.dpToPx(menuCtx, 16);
                    LinearLayout.LayoutParams resetIconLp = new LinearLayout.LayoutParams(resetIconSize, resetIconSize);
                    resetIconLp.setMarginEnd(Dimensions.dpToPx(menuCtx, 8));
                    resetIcon.setLayoutParams(resetIconLp);
                    resetIcon.setColorFilter(0xFFFF6B6B);
                    resetContent.addView(resetIcon);
                    TextView resetLabel = new TextView(menuCtx);
                    resetLabel.setText("Réinitialiser");
                    resetLabel.setTextSize(11.0f);
                    resetLabel.setTextColor(0xFFFF6B6B);
                    resetContent.addView(resetLabel);
                    resetRow.addView(resetContent);
                    // Gets the menu dialog and the reset callback, with kind 0.
                    resetRow.setOnClickListener(new WallpaperActionListener(menuDialog, onWallpaperReset, 0));
                    menuRoot.addView(resetRow);
                }
                // Wrapping the rows in a ScrollView lets the menu scroll when it is taller than
                // the window.
                ScrollView scrollView = new ScrollView(menuCtx);
                scrollView.setVerticalScrollBarEnabled(false);
                scrollView.addView(menuRoot);
                menuDialog.setContentView(scrollView);
                // getWindow can return null, so the window settings are applied only when a window
                // exists.
                Window window = menuDialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    // Fixes the width at 260dp and lets the height follow the content.
                    window.setLayout(Dimensions.dpToPx(menuCtx, 260), ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setDimAmount(0.6f);
                }
                menuDialog.show();
                return;
        }
    }
}

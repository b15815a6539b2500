/*
 * Feeds a three-page RecyclerView: position 0 is a pager of gauge pages, 1 an app grid and 2
 * settings, and each position is also its view type. Handlers given to the constructor are wired
 * into a holder's views once, on its first full bind. The adapter keeps the last holder bound at
 * each position, so setPageConfig, setEditing and updateSnapshot update those holders directly
 * instead of asking for a rebind. snapshot, pageConfig and editing are shared state that a bind
 * reads. The gauge and settings pages stay unwired until a config exists; setPageConfig stores one
 * and rebinds them.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.renrira.revwatch.R;
import com.renrira.revwatch.model.MetricSnapshot;
import com.google.android.material.switchmaterial.SwitchMaterial;

import kotlin.ranges.RangesKt;
import java.util.List;

import app.gauge.ConnectionConfig;
import app.elvevia.CallbackClickListener;
import app.elvevia.CellTapHandler;
import app.elvevia.DashboardAction;
import app.elvevia.DashboardEventHandler;
import app.elvevia.GaugeConfigLauncher;
import app.elvevia.GenericClickListener;
import app.core.AppMenuAction;
import app.pager.PageChangeCallback;
import app.prefs.SettingsStore;
import app.transform.PageTransformer;
import apps.AppListAction;
import apps.AppTapHandler;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

/** Adapter for the three fixed dashboard pages: gauge pages (0),
 *  app group (1) and settings (2). */
public final class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor takes concrete handler types and keeps them as Kotlin function types. They
     * are only handed on to grids and listeners when holders are bound.
     */
    public final Function3 cellTapHandler;
    public final Function2 cellDeleteHandler;
    public final Function0 addPageHandler;
    public final Function1 deletePageHandler;
    public final Function1 layoutChangeHandler;
    public final Function0 exitEditHandler;
    public final Function0 longPressHandler;
    public final Function0 settingChangedHandler;
    public final Function1 pickIconHandler;
    public final Function0 wallpaperPickHandler;
    public final Function1 wallpaperColorHandler;
    public final Function0 wallpaperResetHandler;

    /**
     * Holds a default-built snapshot until updateSnapshot replaces it, because the gauge bind
     * requires a non-null snapshot to give the new grid.
     */
    public MetricSnapshot snapshot = new MetricSnapshot(0, null, null, null, null, null, null, null, null, null, null, 4095);
    /**
     * Starts at 0 and is read only by updateSnapshot, which forwards snapshots to the gauge grid
     * only while it is 0.
     */
    public int pageMode = 0;
    /**
     * Stays null until setPageConfig runs. While it is null, binding the gauge or settings page
     * leaves its views unwired.
     */
    public ConnectionConfig pageConfig;
    /**
     * Read by each gauge bind and by setEditing, so a mode set before the gauge page exists still
     * applies when it is bound.
     */
    public boolean editing = false;
    /**
     * Each holder field is null until its position is first bound. Later binds overwrite it with
     * the newest holder of that type.
     */
    public PagesHolder pagerHolder;
    public AppGroupHolder iconHolder;
    public SettingsViewHolder settingsHolder;

    public DashboardAdapter(GaugeConfigLauncher onCellTap, CellTapHandler onCellDelete, DashboardAction onAddPage, DashboardEventHandler onDeletePage, DashboardEventHandler onLayoutChange, DashboardAction onExitEdit, DashboardAction onLongPress, DashboardAction onSettingChanged, DashboardEventHandler onPickCustomIcon, DashboardAction onWallpaperPick, DashboardEventHandler onWallpaperColor, DashboardAction onWallpaperReset) {
        this.cellTapHandler = onCellTap;
        this.cellDeleteHandler = onCellDelete;
        this.addPageHandler = onAddPage;
        this.deletePageHandler = onDeletePage;
        this.layoutChangeHandler = onLayoutChange;
        this.exitEditHandler = onExitEdit;
        this.longPressHandler = onLongPress;
        this.settingChangedHandler = onSettingChanged;
        this.pickIconHandler = onPickCustomIcon;
        this.wallpaperPickHandler = onWallpaperPick;
        this.wallpaperColorHandler = onWallpaperColor;
        this.wallpaperResetHandler = onWallpaperReset;
    }

    /**
     * There are always three pages, and each position doubles as its view type, so
     * onCreateViewHolder receives 0, 1 or 2.
     */
    @Override
    public final int getItemCount() {
        return 3;
    }

    @Override
    public final int getItemViewType(int position) {
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Each view type inflates its own layout with attachToRoot false, since RecyclerView
        // attaches the returned holder's view itself.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                View pagesView = inflater.inflate(R.layout.item_pages, parent, false);
                Intrinsics.checkNotNullExpressionValue(pagesView, "inflate(...)");
                return new PagesHolder(pagesView);
            case 1:
                View appsView = inflater.inflate(R.layout.item_app_group, parent, false);
                Intrinsics.checkNotNullExpressionValue(appsView, "inflate(...)");
                return new AppGroupHolder(appsView);
            // Only 2 reaches this branch in practice, because getItemViewType returns the position
            // and the count is 3.
            default:
                View settingsView = inflater.inflate(R.layout.item_setting, parent, false);
                Intrinsics.checkNotNullExpressionValue(settingsView, "inflate(...)");
                return new SettingsViewHolder(settingsView);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatch goes by holder class, not by position, so the position argument is unused.
        // setPageConfig relies on this when it passes 0 or 2.
        if (viewHolder instanceof PagesHolder) {
            PagesHolder pagesHolder = (PagesHolder) viewHolder;
            // The holder is recorded before the config check, so setPageConfig can later find a
            // gauge page that was bound without a config.
            this.pagerHolder = pagesHolder;
            ConnectionConfig connectionConfig = this.pageConfig;
            MetricSnapshot metricSnapshot = this.snapshot;
            boolean isEditMode = this.editing;
            // These non-null checks run on every bind, even when set-up is skipped because the
            // holder is already bound.
            Intrinsics.checkNotNullParameter(metricSnapshot, "snapshot");
            Function3 onCellTap = this.cellTapHandler;
            Intrinsics.checkNotNullParameter(onCellTap, "onCellTap");
            Function2 onCellDelete = this.cellDeleteHandler;
            Intrinsics.checkNotNullParameter(onCellDelete, "onCellDelete");
            Function0 onAddPage = this.addPageHandler;
            Intrinsics.checkNotNullParameter(onAddPage, "onAddPage");
            Function1 onDeletePage = this.deletePageHandler;
            Intrinsics.checkNotNullParameter(onDeletePage, "onDeletePage");
            Function1 onLayoutChange = this.layoutChangeHandler;
            Intrinsics.checkNotNullParameter(onLayoutChange, "onLayoutChange");
            Function0 onExitEdit = this.exitEditHandler;
            Intrinsics.checkNotNullParameter(onExitEdit, "onExitEdit");
            Function0 onLongPress = this.longPressHandler;
            Intrinsics.checkNotNullParameter(onLongPress, "onLongPress");
            // Here pagesHolder.bound is the set-up-once flag. The pager,
            // its adapter and the listeners are built only on this holder's first bind with a
            // config; setPageConfig binds a holder again that was first bound without one.
            if (!pagesHolder.bound) {
                // With no config, gridAdapter stays null. setPageConfig reads that to know the
                // full set-up is still owed.
                if (connectionConfig != null) {
                    // The flag is set first, so any rebind from here on goes straight past this
                    // block.
                    pagesHolder.bound = true;
                    // The gauge grid gets the tap, delete, add-page and long-press callbacks. The
                    // app grid below uses a three-argument constructor instead.
                    pagesHolder.gridAdapter = new PageGridAdapter(onCellTap, onCellDelete, onAddPage, onLongPress);
                    ViewPager2 pager = pagesHolder.pager;
                    // The gauge pages scroll in ViewPager2's horizontal orientation.
                    pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
                    // ViewPager2's default offscreen limit leaves offscreen pages to
                    // RecyclerView's own caching.
                    pager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
                    PageGridAdapter pageGridAdapter = pagesHolder.gridAdapter;
                    if (pageGridAdapter != null) {
                        pager.setAdapter(pageGridAdapter);
                        pager.setPageTransformer(new PageTransformer(7));
                        // The page-change callback is built with the holder and the config object
                        // present at set-up time.
                        pager.registerOnPageChangeCallback(new PageChangeCallback(pagesHolder, connectionConfig));
                        pagesHolder.emptyIcon.setOnClickListener(new CallbackClickListener(onAddPage, 2));
                        // The size label and delete button both use PageActionListener with the
                        // holder, told apart by kind 0 and 1. The empty icon and done button use
                        // CallbackClickListener with kinds 2 and 3.
                        pagesHolder.sizeLabel.setOnClickListener(new PageActionListener(onLayoutChange, pagesHolder, 0));
                        pagesHolder.deleteButton.setOnClickListener(new PageActionListener(onDeletePage, pagesHolder, 1));
                        pagesHolder.doneButton.setOnClickListener(new CallbackClickListener(onExitEdit, 3));
                        PageGridAdapter pageGridAdapter2 = pagesHolder.gridAdapter;
                        if (pageGridAdapter2 != null) {
                            List pages = connectionConfig.pages;
                            Intrinsics.checkNotNullParameter(pages, "newPages");
                            // Pages are assigned before the snapshot and PagesHolder.bind run, so
                            // both see the config's current page list.
                            pageGridAdapter2.pages = pages;
                            pageGridAdapter2.notifyDataSetChanged();
                            PageGridAdapter pageGridAdapter3 = pagesHolder.gridAdapter;
                            if (pageGridAdapter3 != null) {
                                // Setting the snapshot before PagesHolder.bind means the first
                                // pages drawn already have the latest readings, not only the
                                // default snapshot.
                                pageGridAdapter3.setSnapshot(metricSnapshot);
                                // The editing flag is passed here, so a setEditing call that came
                                // before this first set-up takes effect now.
                                pagesHolder.bind(connectionConfig, isEditMode);
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("gridAdapter");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("gridAdapter");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("gridAdapter");
                        throw null;
                    }
                }
            }
        } else if (viewHolder instanceof AppGroupHolder) {
            AppGroupHolder appGroupHolder = (AppGroupHolder) viewHolder;
            // The app page needs no config, so its set-up runs on the first bind whether or not
            // pageConfig is set.
            this.iconHolder = appGroupHolder;
            Function1 onPickCustomIcon = this.pickIconHandler;
            Intrinsics.checkNotNullParameter(onPickCustomIcon, "onPickCustomIcon");
            // bound serves as this holder's set-up-once flag.
            if (!appGroupHolder.bound) {
                appGroupHolder.bound = true;
                appGroupHolder.onPickCustomIcon = onPickCustomIcon;
                View itemView = appGroupHolder.itemView;
                Context ctx = itemView.getContext();
                // The app grid is built from an app-tap handler, a menu action and a list action,
                // each made with this holder's context or the holder itself.
                appGroupHolder.adapter = new PageGridAdapter(new AppTapHandler(ctx), new AppMenuAction(appGroupHolder, 1, ctx), new AppListAction(appGroupHolder));
                Intrinsics.checkNotNull(ctx);
                // Loading starts before the layout manager and adapter are attached, so results
                // can arrive while the grid is still being wired.
                appGroupHolder.refreshAsync(ctx);
                // With spanCount 3 and HORIZONTAL orientation, the grid has three rows and scrolls
                // sideways.
                GridLayoutManager layoutManager = new GridLayoutManager(ctx, 3, RecyclerView.HORIZONTAL, false);
                RecyclerView recyclerView = appGroupHolder.recyclerView;
                recyclerView.setLayoutManager(layoutManager);
                PageGridAdapter pageGridAdapter4 = appGroupHolder.adapter;
                if (pageGridAdapter4 != null) {
                    recyclerView.setAdapter(pageGridAdapter4);
                    // A long press anywhere on the page uses LongClickListener kind 1, which
                    // starts the holder's edit mode if it is not already editing.
                    itemView.setOnLongClickListener(new LongClickListener(1, appGroupHolder));
                    appGroupHolder.hintView.setOnClickListener(new GenericClickListener(1, appGroupHolder));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
        } else if (viewHolder instanceof SettingsViewHolder) {
            SettingsViewHolder settingsViewHolder = (SettingsViewHolder) viewHolder;
            // Recorded even without a config, so setPageConfig can finish this holder's wiring
            // later.
            this.settingsHolder = settingsViewHolder;
            ConnectionConfig connectionConfig = this.pageConfig;
            Intrinsics.checkNotNullParameter(this.settingChangedHandler, "onSettingChanged");
            Function0 onWallpaperPick = this.wallpaperPickHandler;
            Intrinsics.checkNotNullParameter(onWallpaperPick, "onWallpaperPick");
            Function1 onWallpaperColor = this.wallpaperColorHandler;
            Intrinsics.checkNotNullParameter(onWallpaperColor, "onWallpaperColor");
            Function0 onWallpaperReset = this.wallpaperResetHandler;
            Intrinsics.checkNotNullParameter(onWallpaperReset, "onWallpaperReset");
            // bound is set only with a config; setPageConfig binds a settings page again that was
            // first bound without one.
            if (!settingsViewHolder.bound) {
                if (connectionConfig != null) {
                    settingsViewHolder.bound = true;
                    Context context = settingsViewHolder.itemView.getContext();
                    settingsViewHolder.label.setOnClickListener(new GenericClickListener(2, context));
                    // The subtitle opens its dialog flow with the three wallpaper callbacks, so
                    // picking, colouring and resetting the wallpaper all start from it.
                    settingsViewHolder.subtitle.setOnClickListener(new DialogClickListener(settingsViewHolder, context, onWallpaperPick, onWallpaperColor, onWallpaperReset, 2));
                    // The listener is removed before setChecked, so restoring the stored value
                    // does not fire ScreenChargeListener and write the same value back.
                    settingsViewHolder.toggle.setOnCheckedChangeListener(null);
                    Intrinsics.checkNotNull(context);
                    settingsViewHolder.toggle.setChecked(SettingsStore.INSTANCE.isScreenChargeControl(context));
                    settingsViewHolder.toggle.setOnCheckedChangeListener(new ScreenChargeListener(context, settingsViewHolder));
                    // The DPI label shows the stored custom value as it is. adjustDpi is what
                    // falls back to the device density.
                    int dpi = SettingsStore.INSTANCE.getCustomDpi(context);
                    TextView dpiText = settingsViewHolder.dpiText;
                    dpiText.setText(String.valueOf(dpi));
                    // The two icons and the DPI text each get a DpiAdjustListener with the holder,
                    // the context and their own kind: 0, 1 and 2.
                    settingsViewHolder.leftIcon.setOnClickListener(new DpiAdjustListener(settingsViewHolder, context, 0));
                    settingsViewHolder.rightIcon.setOnClickListener(new DpiAdjustListener(settingsViewHolder, context, 1));
                    dpiText.setOnClickListener(new DpiAdjustListener(settingsViewHolder, context, 2));
                }
            }
        }
    }

    /**
     * Stores the config first, because the rebinds below read pageConfig, not the argument. A
     * gauge holder without a grid gets the full set-up; one with a grid only gets the new config
     * through PagesHolder.bind.
     */
    public final void setPageConfig(ConnectionConfig config) {
        this.pageConfig = config;
        PagesHolder pagesHolder = this.pagerHolder;
        if (pagesHolder != null) {
            if (pagesHolder.gridAdapter == null) {
                onBindViewHolder(pagesHolder, 0);
            } else {
                pagesHolder.bind(config, this.editing);
            }
        }
        SettingsViewHolder settingsViewHolder = this.settingsHolder;
        if (settingsViewHolder != null) {
            // The full settings bind runs once. The switch refresh below runs on every call, so
            // the toggle keeps following the stored setting.
            if (!settingsViewHolder.bound) {
                onBindViewHolder(settingsViewHolder, 2);
            }
            Context context = settingsViewHolder.itemView.getContext();
            SwitchMaterial aSwitch = settingsViewHolder.toggle;
            // Detached for the same reason as in the bind: setChecked must not write the setting
            // back through ScreenChargeListener.
            aSwitch.setOnCheckedChangeListener(null);
            SettingsStore store = SettingsStore.INSTANCE;
            Intrinsics.checkNotNull(context);
            aSwitch.setChecked(store.isScreenChargeControl(context));
            aSwitch.setOnCheckedChangeListener(new ScreenChargeListener(context, settingsViewHolder));
        }
    }

    /**
     * The mode is recorded even when no gauge page is bound; the next bind passes it to PagesHolder.bind.
     */
    public final void setEditing(boolean editing) {
        this.editing = editing;
        PagesHolder pagesHolder = this.pagerHolder;
        // Without both a bound gauge holder and a config, only the field changes. The next gauge
        // bind applies it.
        if (pagesHolder != null) {
            ConnectionConfig connectionConfig = this.pageConfig;
            if (connectionConfig != null) {
                PageGridAdapter pageGridAdapter = pagesHolder.gridAdapter;
                // Unlike updateSnapshot, which skips a missing grid, this path throws.
                if (pageGridAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("gridAdapter");
                    throw null;
                }
                // The grid is refreshed only when the mode actually changes.
                if (pageGridAdapter.editing != editing) {
                    pageGridAdapter.editing = editing;
                    pageGridAdapter.notifyDataSetChanged();
                }
                View empty = pagesHolder.emptyView;
                View panel = pagesHolder.editPanel;
                View container = pagesHolder.pagesContainer;
                View overlay = pagesHolder.editOverlay;
                // Entering editing fades the overlay in from 0 over 350 ms, shows the pages
                // container even when there are no pages, and scales the container to 72 percent.
                // It then fades in the edit panel.
                if (editing) {
                    overlay.setAlpha(0.0f);
                    overlay.setVisibility(View.VISIBLE);
                    overlay.animate().alpha(1.0f).setDuration(350).start();
                    empty.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                    pagesHolder.updateCounter(connectionConfig);
                    container.animate().scaleX(0.72f).scaleY(0.72f).setDuration(350).setInterpolator(new DecelerateInterpolator()).start();
                    panel.setVisibility(View.VISIBLE);
                    panel.setAlpha(0.0f);
                    panel.animate().alpha(1.0f).setDuration(350).start();
                    return;
                }
                // Leaving editing fades the overlay and panel out over 200 ms, and VisibilityHider
                // kinds 0 and 1 run when those fades end. The container scales back to full size
                // over 350 ms.
                overlay.animate().alpha(0.0f).setDuration(200).withEndAction(new VisibilityHider(pagesHolder, 0)).start();
                container.animate().scaleX(1.0f).scaleY(1.0f).setDuration(350).setInterpolator(new DecelerateInterpolator()).start();
                panel.animate().alpha(0.0f).setDuration(200).withEndAction(new VisibilityHider(pagesHolder, 1)).start();
                List pages = connectionConfig.pages;
                // With pages, the pager goes back to the clamped current page. For example,
                // currentPage 5 with three pages gives target 2. With no pages, the container is
                // hidden and the empty view shown, undoing what entering editing set.
                if (!pages.isEmpty()) {
                    int lastIndex = pages.size() - 1;
                    // currentPage is kept within 0 and size-1, e.g. 0..2 for three pages.
                    // The list is non-empty here, so lastIndex is never negative.
                    int target = RangesKt.coerceIn(pagesHolder.currentPage, 0, lastIndex < 0 ? 0 : lastIndex);
                    ViewPager2 pager = pagesHolder.pager;
                    // The jump runs only when the page differs, and it is instant because
                    // smoothScroll is false.
                    if (pager.getCurrentItem() != target) {
                        pager.setCurrentItem(target, false);
                        return;
                    }
                    return;
                }
                container.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The snapshot is always stored, so a gauge page set up later starts from the newest values.
     * It is forwarded now only in page mode 0 with a grid in place.
     */
    public final void updateSnapshot(MetricSnapshot metricSnapshot) {
        Intrinsics.checkNotNullParameter(metricSnapshot, "newSnapshot");
        this.snapshot = metricSnapshot;
        if (this.pageMode == 0) {
            PagesHolder pagesHolder = this.pagerHolder;
            if (pagesHolder != null) {
                PageGridAdapter pageGridAdapter = pagesHolder.gridAdapter;
                // A page bound before its config has no grid yet; it takes the snapshot at setup.
                if (pageGridAdapter != null) {
                    pageGridAdapter.setSnapshot(metricSnapshot);
                }
            }
        }
    }
}

package app.ui;

import H0.H_2;
import H0.j0_2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.renrira.revwatch.R;
import com.renrira.revwatch.model.MetricSnapshot;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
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
import M1.a_2;
import M1.l_2;
import M1.p_2;
import M1.q_2;
import N1.f_2;

/** Adapter for the three fixed dashboard pages: gauge pages (0),
 *  app group (1) and settings (2). */
public final class DashboardAdapter extends H_2 {

    public final q_2 cellTapHandler;
    public final p_2 cellDeleteHandler;
    public final a_2 addPageHandler;
    public final l_2 deletePageHandler;
    public final l_2 layoutChangeHandler;
    public final a_2 exitEditHandler;
    public final a_2 longPressHandler;
    public final a_2 settingChangedHandler;
    public final l_2 pickIconHandler;
    public final a_2 wallpaperPickHandler;
    public final l_2 wallpaperColorHandler;
    public final a_2 wallpaperResetHandler;

    /**
     * This placeholder snapshot lets a gauge page bound before any data arrives still get a
     * non-null snapshot.
     */
    public MetricSnapshot snapshot = new MetricSnapshot(0, null, null, null, null, null, null, null, null, null, null, 4095);
    public int pageMode = 0;
    public ConnectionConfig pageConfig;
    public boolean editing = false;
    /**
     * These hold the last bound holder of each page. setPageConfig, setEditing and updateSnapshot
     * skip any holder that is still null.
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
     * There are always three pages, and each position doubles as its view type, so g() receives 0,
     * 1 or 2.
     */
    @Override
    public final int a() {
        return 3;
    }

    @Override
    public final int c(int position) {
        return position;
    }

    @Override
    public final j0_2 g(int i, RecyclerView viewGroup) {
        f_2.e(viewGroup, "parent");
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        switch (i) {
            case 0:
                View inflate = from.inflate(R.layout.item_pages, viewGroup, false);
                f_2.d(inflate, "inflate(...)");
                return new PagesHolder(inflate);
            case 1:
                View inflate2 = from.inflate(R.layout.item_app_group, viewGroup, false);
                f_2.d(inflate2, "inflate(...)");
                return new AppGroupHolder(inflate2);
            // Any view type other than 0 or 1 builds the settings page.
            default:
                View inflate3 = from.inflate(R.layout.item_setting, viewGroup, false);
                f_2.d(inflate3, "inflate(...)");
                return new SettingsViewHolder(inflate3);
        }
    }

    @Override
    public final void e(j0_2 viewHolder, int i) {
        if (viewHolder instanceof PagesHolder) {
            PagesHolder pagesHolder = (PagesHolder) viewHolder;
            // The holder is remembered before the once-only guard, so later updates reach it even
            // after setup has run.
            this.pagerHolder = pagesHolder;
            ConnectionConfig connectionConfig = this.pageConfig;
            MetricSnapshot metricSnapshot = this.snapshot;
            boolean isEditMode = this.editing;
            f_2.e(metricSnapshot, "snapshot");
            q_2 cellTapCallback = this.cellTapHandler;
            f_2.e(cellTapCallback, "onCellTap");
            p_2 cellDeleteCallback = this.cellDeleteHandler;
            f_2.e(cellDeleteCallback, "onCellDelete");
            a_2 callback = this.addPageHandler;
            f_2.e(callback, "onAddPage");
            l_2 function1 = this.deletePageHandler;
            f_2.e(function1, "onDeletePage");
            l_2 function12 = this.layoutChangeHandler;
            f_2.e(function12, "onLayoutChange");
            a_2 callback2 = this.exitEditHandler;
            f_2.e(callback2, "onExitEdit");
            a_2 callback3 = this.longPressHandler;
            f_2.e(callback3, "onLongPress");
            // Here pagesHolder.editing acts as a set-up-once flag, not the edit mode. The pager,
            // its adapter and the listeners are built only on this holder's first bind.
            if (!pagesHolder.editing) {
                pagesHolder.editing = true;
                // If pageConfig is still null at that first bind, the flag stays set and setup is
                // skipped. A config arriving later reaches this holder only through
                // setPageConfig's bindPages.
                if (connectionConfig != null) {
                    pagesHolder.gridAdapter = new PageGridAdapter(cellTapCallback, cellDeleteCallback, callback, callback3);
                    ViewPager2 view = pagesHolder.pager;
                    // Orientation 0 is ViewPager2's horizontal orientation.
                    view.setOrientation(0);
                    // -1 is ViewPager2's default offscreen limit, which leaves offscreen pages to
                    // RecyclerView's own caching.
                    view.setOffscreenPageLimit(-1);
                    PageGridAdapter pageGridAdapter = pagesHolder.gridAdapter;
                    if (pageGridAdapter != null) {
                        view.setAdapter(pageGridAdapter);
                        view.setPageTransformer(new PageTransformer(7));
                        ((ArrayList) view.M.b).add(new PageChangeCallback(pagesHolder, connectionConfig));
                        pagesHolder.previewImage.setOnClickListener(new CallbackClickListener(callback, 2));
                        pagesHolder.counterLabel.setOnClickListener(new PageActionListener(function12, pagesHolder, 0));
                        pagesHolder.deleteButton.setOnClickListener(new PageActionListener(function1, pagesHolder, 1));
                        pagesHolder.moreButton.setOnClickListener(new CallbackClickListener(callback2, 3));
                        PageGridAdapter pageGridAdapter2 = pagesHolder.gridAdapter;
                        if (pageGridAdapter2 != null) {
                            List list = connectionConfig.pages;
                            f_2.e(list, "newPages");
                            // Pages are assigned before the snapshot and bindPages run, so both
                            // see the config's current page list.
                            pageGridAdapter2.pages = list;
                            pageGridAdapter2.d();
                            PageGridAdapter pageGridAdapter3 = pagesHolder.gridAdapter;
                            if (pageGridAdapter3 != null) {
                                pageGridAdapter3.setSnapshot(metricSnapshot);
                                pagesHolder.bindPages(connectionConfig, isEditMode);
                            } else {
                                f_2.h("gridAdapter");
                                throw null;
                            }
                        } else {
                            f_2.h("gridAdapter");
                            throw null;
                        }
                    } else {
                        f_2.h("gridAdapter");
                        throw null;
                    }
                }
            }
        } else if (viewHolder instanceof AppGroupHolder) {
            AppGroupHolder appGroupHolder = (AppGroupHolder) viewHolder;
            // The holder is remembered before its once-only guard, for the same reason as the
            // gauge page.
            this.iconHolder = appGroupHolder;
            l_2 function13 = this.pickIconHandler;
            f_2.e(function13, "onPickCustomIcon");
            // expanded serves as this holder's set-up-once flag.
            if (!appGroupHolder.expanded) {
                appGroupHolder.expanded = true;
                appGroupHolder.listener = function13;
                View view2 = appGroupHolder.a;
                Context ctx = view2.getContext();
                appGroupHolder.adapter = new PageGridAdapter(new B1.a_2(3, ctx), new AppMenuAction(appGroupHolder, 1, ctx), new B1.h(1, appGroupHolder));
                f_2.b(ctx);
                appGroupHolder.refreshAsync(ctx);
                GridLayoutManager layoutManager = new GridLayoutManager(3, 0);
                RecyclerView recyclerView = appGroupHolder.recyclerView;
                recyclerView.setLayoutManager(layoutManager);
                PageGridAdapter pageGridAdapter4 = appGroupHolder.adapter;
                if (pageGridAdapter4 != null) {
                    recyclerView.setAdapter(pageGridAdapter4);
                    view2.setOnLongClickListener(new LongClickListener(1, appGroupHolder));
                    appGroupHolder.hintView.setOnClickListener(new GenericClickListener(1, appGroupHolder));
                    return;
                }
                f_2.h("adapter");
                throw null;
            }
        } else if (viewHolder instanceof SettingsViewHolder) {
            SettingsViewHolder settingsViewHolder = (SettingsViewHolder) viewHolder;
            this.settingsHolder = settingsViewHolder;
            ConnectionConfig connectionConfig2 = this.pageConfig;
            f_2.e(this.settingChangedHandler, "onSettingChanged");
            a_2 callback4 = this.wallpaperPickHandler;
            f_2.e(callback4, "onWallpaperPick");
            l_2 function14 = this.wallpaperColorHandler;
            f_2.e(function14, "onWallpaperColor");
            a_2 callback5 = this.wallpaperResetHandler;
            f_2.e(callback5, "onWallpaperReset");
            // bound is set even when the config is null, so a settings page first bound without a
            // config gets no listeners from e().
            if (!settingsViewHolder.bound) {
                settingsViewHolder.bound = true;
                if (connectionConfig2 != null) {
                    Context context = settingsViewHolder.a.getContext();
                    settingsViewHolder.label.setOnClickListener(new GenericClickListener(2, context));
                    settingsViewHolder.subtitle.setOnClickListener(new DialogClickListener(settingsViewHolder, context, callback4, function14, callback5, 2));
                    // The listener is detached before setChecked so that restoring the stored
                    // value does not fire it.
                    settingsViewHolder.toggle.setOnCheckedChangeListener(null);
                    f_2.b(context);
                    settingsViewHolder.toggle.setChecked(SettingsStore.INSTANCE.isScreenChargeControl(context));
                    settingsViewHolder.toggle.setOnCheckedChangeListener(new ScreenChargeListener(context, settingsViewHolder));
                    // The stored value is shown as is and may be 0 or less when no custom DPI is
                    // set; adjustDpi then starts from the device density.
                    int d = SettingsStore.INSTANCE.getCustomDpi(context);
                    TextView textView = settingsViewHolder.dpiText;
                    textView.setText(String.valueOf(d));
                    settingsViewHolder.leftIcon.setOnClickListener(new DpiAdjustListener(settingsViewHolder, context, 0));
                    settingsViewHolder.rightIcon.setOnClickListener(new DpiAdjustListener(settingsViewHolder, context, 1));
                    textView.setOnClickListener(new DpiAdjustListener(settingsViewHolder, context, 2));
                }
            }
        }
    }

    /**
     * Stores the config for future binds and pushes it to any holders already bound.
     */
    public final void setPageConfig(ConnectionConfig config) {
        this.pageConfig = config;
        PagesHolder pagesHolder = this.pagerHolder;
        if (pagesHolder != null) {
            pagesHolder.bindPages(config, this.editing);
        }
        SettingsViewHolder settingsViewHolder = this.settingsHolder;
        if (settingsViewHolder != null) {
            Context context = settingsViewHolder.a.getContext();
            SwitchMaterial aSwitch = settingsViewHolder.toggle;
            // The listener is detached while the switch is resynced from storage, so the sync is
            // not written back as a user change.
            aSwitch.setOnCheckedChangeListener(null);
            SettingsStore store = SettingsStore.INSTANCE;
            f_2.b(context);
            aSwitch.setChecked(store.isScreenChargeControl(context));
            aSwitch.setOnCheckedChangeListener(new CheckedChangeListener(0, context));
        }
    }

    /**
     * The mode is recorded even when no gauge page is bound; the next e() passes it to bindPages.
     */
    public final void setEditing(boolean editing) {
        this.editing = editing;
        PagesHolder pagesHolder = this.pagerHolder;
        if (pagesHolder != null) {
            ConnectionConfig connectionConfig = this.pageConfig;
            if (connectionConfig != null) {
                PageGridAdapter pageGridAdapter = pagesHolder.gridAdapter;
                if (pageGridAdapter == null) {
                    f_2.h("gridAdapter");
                    throw null;
                }
                // d() on the grid is called only when the mode actually changes.
                if (pageGridAdapter.editing != editing) {
                    pageGridAdapter.editing = editing;
                    pageGridAdapter.d();
                }
                View view = pagesHolder.emptyView;
                View view2 = pagesHolder.prevArrow;
                View view3 = pagesHolder.root;
                View view4 = pagesHolder.nextArrow;
                // Entering edit mode fades the arrows in over 350 ms and scales the root to 0.72
                // with deceleration.
                if (editing) {
                    view4.setAlpha(0.0f);
                    view4.setVisibility(0);
                    view4.animate().alpha(1.0f).setDuration(350).start();
                    // In edit mode the root is shown even when there are no pages. The empty view
                    // appears only after leaving edit mode with an empty list.
                    view.setVisibility(8);
                    view3.setVisibility(0);
                    pagesHolder.updateCounter(connectionConfig);
                    view3.animate().scaleX(0.72f).scaleY(0.72f).setDuration(350).setInterpolator(new DecelerateInterpolator()).start();
                    view2.setVisibility(0);
                    view2.setAlpha(0.0f);
                    view2.animate().alpha(1.0f).setDuration(350).start();
                    return;
                }
                // Leaving edit mode fades the arrows out in 200 ms, quicker than the 350 ms scale
                // back to 1.0. Their end actions are VisibilityHider kinds 0 and 1.
                view4.animate().alpha(0.0f).setDuration(200).withEndAction(new VisibilityHider(pagesHolder, 0)).start();
                view3.animate().scaleX(1.0f).scaleY(1.0f).setDuration(350).setInterpolator(new DecelerateInterpolator()).start();
                view2.animate().alpha(0.0f).setDuration(200).withEndAction(new VisibilityHider(pagesHolder, 1)).start();
                List list = connectionConfig.pages;
                if (!list.isEmpty()) {
                    int lastIndex = list.size() - 1;
                    // currentIndex is passed with bounds 0 and size-1, e.g. 0..2 for three pages.
                    // The list is non-empty here, so lastIndex is never negative.
                    int clamp = z.c_2.l(pagesHolder.currentIndex, 0, lastIndex < 0 ? 0 : lastIndex);
                    ViewPager2 viewPager2 = pagesHolder.pager;
                    // The pager moves only when it is not already on the target page, and it moves
                    // without smooth scrolling.
                    if (viewPager2.getCurrentItem() != clamp) {
                        viewPager2.b(clamp, false);
                        return;
                    }
                    return;
                }
                // This is reached only with an empty page list, where the empty view replaces the
                // root.
                view3.setVisibility(8);
                view.setVisibility(0);
            }
        }
    }

    public final void updateSnapshot(MetricSnapshot metricSnapshot) {
        f_2.e(metricSnapshot, "newSnapshot");
        this.snapshot = metricSnapshot;
        // The snapshot is always stored but is pushed to the grid only when pageMode is 0. Other
        // modes pick it up on the next bind.
        if (this.pageMode == 0) {
            PagesHolder pagesHolder = this.pagerHolder;
            if (pagesHolder != null) {
                PageGridAdapter pageGridAdapter = pagesHolder.gridAdapter;
                if (pageGridAdapter != null) {
                    pageGridAdapter.setSnapshot(metricSnapshot);
                } else {
                    f_2.h("gridAdapter");
                    throw null;
                }
            }
        }
    }
}

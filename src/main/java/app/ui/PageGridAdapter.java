/*
 * Feeds a RecyclerView in one of two modes, fixed by which constructor is used. Mode 0 lays out
 * each dashboard page as a rows-by-columns grid of gauge cells built in code, and adds a trailing
 * "new page" placeholder while editing. Mode 1 binds application icons from an inflated layout,
 * dimming hidden entries and wiggling icons while editing. The fields onLongPress and snapshot are
 * typed Object and change meaning with the mode, and bind casts them without checks, so callers
 * must store the type the current mode expects. setSnapshot posts a "snapshot" payload, which lets
 * the payload-aware bind update existing gauges in place instead of rebuilding every cell.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import androidx.core.content.ContextCompat;

import app.dsl.GaugeFaces;

import app.gauge.DashboardPage;
import app.gauge.DashboardWidget;
import app.gauge.GaugeRange;
import app.gauge.GaugeRangeFactory;
import app.gauge.Thresholds;
import app.gauge.UnitOption;
import app.gauge.WidgetType;

import app.elvevia.CallbackClickListener;

import kotlin.Function;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import app.util.Dimensions;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrira.revwatch.R;
import com.renrira.revwatch.model.MetricSnapshot;
import com.renrira.revwatch.ui.GaugeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Adaptateur partage : grille de pages custom (mode 0) ou grille d'icones d'applications (mode 1).
 */
public final class PageGridAdapter extends Adapter<ViewHolder> {
    /**
     * Fixed at construction: 0 for the page grid, 1 for the icon grid. Every override switches on
     * it, and mode 1 takes the default branches, except in onViewRecycled, which matches 1
     * explicitly.
     */
    public final int mode;
    /**
     * Held as a bare Function. Mode 0 bind casts it to Function3 and the mode 1 constructor stores
     * a Function1, so the cast must match the constructor that was used.
     */
    public final Function onCellTap;
    public final Function onCellDelete;
    public final Function0 onAdd;
    // mode 0 : callback d'appui long ; mode 1 : ensemble des cles masquees
    public Object onLongPress;
    /**
     * In mode 0 these are DashboardPage objects read by adapter position, and their count drives
     * getItemCount. visiblePages reads the same list as AppInfo entries in mode 1.
     */
    public List pages;
    /**
     * Toggling this does not refresh anything by itself; the caller must notify the adapter so
     * that item count, cell layout and listeners are rebuilt.
     */
    public boolean editing;
    // mode 0 : dernier MetricSnapshot ; mode 1 : liste des entrees affichees
    public Object snapshot;

    /**
     * Page-grid constructor. snapshot starts as a default MetricSnapshot, so the cast in bind
     * succeeds before setSnapshot is first called.
     */
    public PageGridAdapter(Function3 onCellTap, Function2 onCellDelete, Function0 onAdd, Function0 onLongPress) {
        this.mode = 0;
        this.onCellTap = onCellTap;
        this.onCellDelete = onCellDelete;
        this.onAdd = onAdd;
        this.onLongPress = onLongPress;
        this.pages = EmptyList.INSTANCE;
        this.snapshot = new MetricSnapshot(0L, null, null, null, null, null, null, null, null, null, null, 4095);
    }

    /**
     * Icon-grid constructor. The hidden set starts empty, and snapshot shares the same empty list
     * as pages, so the item count is zero until a list is assigned.
     */
    public PageGridAdapter(Function1 onCellTap, Function1 onCellDelete, Function0 onAdd) {
        this.mode = 1;
        this.onCellTap = onCellTap;
        this.onCellDelete = onCellDelete;
        this.onAdd = onAdd;
        this.pages = EmptyList.INSTANCE;
        this.onLongPress = EmptySet.INSTANCE;
        this.snapshot = this.pages;
    }

    @Override
    public final int getItemCount() {
        switch (this.mode) {
            case 0:
                // The extra item only exists while editing: 3 pages give 3 items normally and 4
                // while editing, and position 3 is then the "new page" placeholder.
                return this.pages.size() + (this.editing ? 1 : 0);
            default:
                return ((List) this.snapshot).size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        switch (this.mode) {
            case 0:
                // Positions at or past the page count get type 1, the placeholder. With 3 pages,
                // position 3 maps to 1 and positions 0 to 2 map to 0.
                return position >= this.pages.size() ? 1 : 0;
            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.mode) {
            case 0: {
                Context ctx = parent.getContext();
                // The placeholder is built entirely in code: a card-coloured background, a 48dp
                // plus icon in the centre, and a small label held 60dp above the bottom edge.
                if (viewType == 1) {
                    FrameLayout root = new FrameLayout(ctx);
                    root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    root.setBackgroundColor(ContextCompat.getColor(ctx, R.color.bg_card));
                    ImageView icon = new ImageView(ctx);
                    icon.setLayoutParams(new FrameLayout.LayoutParams(Dimensions.dpToPx(ctx, 48), Dimensions.dpToPx(ctx, 48), Gravity.CENTER));
                    icon.setImageResource(R.drawable.ic_plus_24);
                    icon.setBackgroundResource(R.drawable.btn_action_create);
                    icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    int iconPad = Dimensions.dpToPx(ctx, 12);
                    icon.setPadding(iconPad, iconPad, iconPad, iconPad);
                    root.addView(icon);
                    TextView label = new TextView(ctx);
                    FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    labelParams.bottomMargin = Dimensions.dpToPx(ctx, 60);
                    label.setLayoutParams(labelParams);
                    label.setText("Nouvelle page");
                    label.setTextColor(ContextCompat.getColor(ctx, R.color.text_tertiary));
                    label.setTextSize(10.0f);
                    root.addView(label);
                    return new PlaceholderViewHolder(root);
                } else {
                    // Metric cells start as an empty frame. Their whole content is built at bind
                    // time, since each page can have its own row and column counts.
                    FrameLayout root = new FrameLayout(ctx);
                    root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    return new MetricCellHolder(root);
                }
            }
            default: {
                // attachToRoot is false because RecyclerView attaches the item view itself.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_cell, parent, false);
                return new IconGridViewHolder(itemView);
            }
        }
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        boolean empty;
        CellViews cellViews;
        View cellView;
        switch (this.mode) {
            case 0:
                // Both mode 0 view types reach this method, so the holder class decides between
                // building a page grid and wiring the placeholder.
                if (holder instanceof MetricCellHolder) {
                    MetricCellHolder cellHolder = (MetricCellHolder) holder;
                    DashboardPage page = (DashboardPage) this.pages.get(position);
                    MetricSnapshot snapshot = (MetricSnapshot) this.snapshot;
                    boolean editing = this.editing;
                    Function3 onCellTap = (Function3) this.onCellTap;
                    Function2 onCellDelete = (Function2) this.onCellDelete;
                    Function0 onLongPress = (Function0) this.onLongPress;
                    FrameLayout container = cellHolder.container;
                    // A full bind rebuilds the cell from scratch. Old views and their CellViews
                    // references are dropped first, so a recycled holder keeps nothing from its
                    // previous page.
                    container.removeAllViews();
                    cellHolder.items = EmptyList.INSTANCE;
                    Context ctx = container.getContext();
                    LinearLayout root = new LinearLayout(ctx);
                    root.setOrientation(LinearLayout.VERTICAL);
                    root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // The 3dp gap is used only while editing. It is applied as a top margin from
                    // the second row on and as a start margin from the second column on, so gaps
                    // fall only between cells.
                    int cellMargin = editing ? Dimensions.dpToPx(ctx, 3) : 0;
                    List cellViewsList = new ArrayList<>();
                    int row = 0;
                    List widgets;
                    while (true) {
                        // Assigned before the row check, so widgets is set for the emptiness test
                        // further down even when the page has zero rows.
                        widgets = page.widgets;
                        if (row >= page.rows) {
                            break;
                        }
                        LinearLayout rowLayout = new LinearLayout(ctx);
                        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                        // A height of zero with weight 1 makes all rows share the cell's height
                        // equally.
                        LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
                        if (editing && row > 0) {
                            rowLp.topMargin = cellMargin;
                        }
                        rowLayout.setLayoutParams(rowLp);
                        int c = 0;
                        while (true) {
                            if (c >= page.columns) {
                                break;
                            }
                            // Widgets are stored row by row: with 3 columns, row 1 and column 2
                            // give index 3*1+2 = 5. getOrNull returns null past the end of the
                            // list, so a short list leaves its trailing slots empty.
                            int widgetIdx = (page.columns * row) + c;
                            DashboardWidget widget = (DashboardWidget) CollectionsKt.getOrNull(widgets, widgetIdx);
                            // In editing, a filled slot shows a preview gauge with a delete icon
                            // and opens the widget on tap, and an empty slot shows a plus icon.
                            // Live readings are shown only outside editing.
                            if (editing) {
                                FrameLayout cell = new FrameLayout(ctx);
                                cell.setBackgroundResource(R.drawable.card_widget);
                                int padding = Dimensions.dpToPx(ctx, 4);
                                cell.setPadding(padding, padding, padding, padding);
                                cell.setClipToPadding(false);
                                if (widget != null) {
                                    GaugeView gauge = new GaugeView(ctx, null);
                                    gauge.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    UnitOption unit = widget.unitOption();
                                    WidgetType widgetType = widget.type;
                                    GaugeRange range = widget.range;
                                    if (range == null) {
                                        // A widget without its own range falls back to the default
                                        // range for its type. The live and payload paths use the
                                        // same fallback.
                                        range = GaugeRangeFactory.rangeFor(widgetType, null);
                                    }
                                    // Thresholds are converted to the display unit so that they
                                    // match the converted minimum and maximum passed to the gauge.
                                    Thresholds thresholds = range.thresholds().forUnit(unit);
                                    gauge.setFaceDef(GaugeFaces.findFace(ctx, widget.faceId));
                                    gauge.setFormattedValue("--");
                                    gauge.setUnitLabel(unit.label);
                                    gauge.setGaugeLabel(widgetType.label);
                                    // A null reading with the converted bounds draws the range and
                                    // its thresholds with no current value, next to the "--" text.
                                    gauge.setReading((Double) null, unit.convert(range.minValue), unit.convert(range.maxValue), ContextCompat.getColor(ctx, widgetType.accentColor), thresholds);
                                    cell.addView(gauge);
                                    TextView nameLabel = new TextView(ctx);
                                    nameLabel.setText(widgetType.label);
                                    nameLabel.setTextSize(9.0f);
                                    nameLabel.setTextColor(ContextCompat.getColor(ctx, widgetType.accentColor));
                                    nameLabel.setGravity(Gravity.CENTER);
                                    FrameLayout.LayoutParams nameLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                                    nameLp.bottomMargin = Dimensions.dpToPx(ctx, 6);
                                    nameLabel.setLayoutParams(nameLp);
                                    cell.addView(nameLabel);
                                    ImageView deleteIcon = new ImageView(ctx);
                                    deleteIcon.setLayoutParams(new FrameLayout.LayoutParams(Dimensions.dpToPx(ctx, 22), Dimensions.dpToPx(ctx, 22), Gravity.TOP | Gravity.END));
                                    deleteIcon.setImageResource(R.drawable.ic_delete_16);
                                    deleteIcon.setColorFilter(-38037);
                                    deleteIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    int xPad = Dimensions.dpToPx(ctx, 3);
                                    deleteIcon.setPadding(xPad, xPad, xPad, xPad);
                                    // The delete callback gets the page position and the widget
                                    // index, so the handler can find the slot without holding a
                                    // view reference.
                                    deleteIcon.setOnClickListener(new CellActionListener(onCellDelete, position, widgetIdx, 0));
                                    cell.addView(deleteIcon);
                                    cell.setOnClickListener(new CellTapListener(onCellTap, position, widgetIdx, widget));
                                } else {
                                    ImageView plusIcon = new ImageView(ctx);
                                    plusIcon.setLayoutParams(new FrameLayout.LayoutParams(Dimensions.dpToPx(ctx, 28), Dimensions.dpToPx(ctx, 28), Gravity.CENTER));
                                    plusIcon.setImageResource(R.drawable.ic_plus_24);
                                    plusIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    int plusPadding = Dimensions.dpToPx(ctx, 4);
                                    plusIcon.setPadding(plusPadding, plusPadding, plusPadding, plusPadding);
                                    cell.addView(plusIcon);
                                    cell.setOnClickListener(new CellActionListener(onCellTap, position, widgetIdx, 1));
                                }
                                cellView = cell;
                                // Editing cells record no CellViews. A later payload refresh
                                // therefore skips them and never writes live values into a
                                // preview.
                                cellViews = null;
                            } else {
                                FrameLayout wrap = new FrameLayout(ctx);
                                if (widget == null) {
                                    // An empty slot outside editing is a blank frame. It still
                                    // takes a weighted share of the row, so the other cells stay
                                    // aligned to the grid.
                                    cellView = wrap;
                                    cellViews = null;
                                } else {
                                    UnitOption unit = widget.unitOption();
                                    WidgetType widgetType = widget.type;
                                    GaugeRange range = widget.range;
                                    if (range == null) {
                                        range = GaugeRangeFactory.rangeFor(widgetType, null);
                                    }
                                    Thresholds thresholds = range.thresholds().forUnit(unit);
                                    // When the type reads no value from the snapshot, converted
                                    // stays null, and that same null goes to formatValue and
                                    // setReading.
                                    Number number = widgetType.readValue(snapshot);
                                    Double converted;
                                    if (number != null) {
                                        converted = unit.convert(number.doubleValue());
                                    } else {
                                        converted = null;
                                    }
                                    int color = ContextCompat.getColor(ctx, widgetType.accentColor);
                                    GaugeView gauge = new GaugeView(ctx, null);
                                    gauge.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    gauge.setFaceDef(GaugeFaces.findFace(ctx, widget.faceId));
                                    gauge.setFormattedValue(cellHolder.formatValue(converted, unit));
                                    gauge.setUnitLabel(unit.label);
                                    gauge.setGaugeLabel(widgetType.label);
                                    gauge.setExtraVars(cellHolder.buildTokens(widget, snapshot));
                                    gauge.setReading(converted, unit.convert(range.minValue), unit.convert(range.maxValue), color, thresholds);
                                    wrap.addView(gauge);
                                    cellView = wrap;
                                    // Keeps the widget config and its gauge together, so the
                                    // payload bind can update this gauge without rebuilding the
                                    // cell.
                                    cellViews = new CellViews(widget, gauge);
                                }
                            }
                            // A width of zero with weight 1 gives every column in the row the same
                            // width.
                            LinearLayout.LayoutParams cellLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                            if (editing && c > 0) {
                                cellLp.setMarginStart(cellMargin);
                            }
                            cellView.setLayoutParams(cellLp);
                            rowLayout.addView(cellView);
                            // One entry is added per slot, null included, so the list has
                            // rows*columns entries and entry i belongs to widget index i.
                            cellViewsList.add(cellViews);
                            c++;
                        }
                        root.addView(rowLayout);
                        row++;
                    }
                    // Stored only after every row is built, so the payload path always sees a
                    // complete list from the last full bind.
                    cellHolder.items = cellViewsList;
                    container.addView(root);
                    // true when no cell of the page holds a widget
                    if (widgets instanceof Collection && ((Collection) widgets).isEmpty()) {
                        empty = true;
                    } else {
                        // The scan stops at the first non-null widget. A list holding only nulls
                        // therefore counts as empty, just like an empty list.
                        Iterator iterator = widgets.iterator();
                        while (true) {
                            if (!iterator.hasNext()) {
                                empty = true;
                                break;
                            }
                            if (((DashboardWidget) iterator.next()) != null) {
                                empty = false;
                                break;
                            }
                        }
                    }
                    // The hint shows only outside editing and only when no slot holds a widget, so
                    // an edited page never shows it.
                    if (!editing && empty) {
                        TextView hint = new TextView(ctx);
                        FrameLayout.LayoutParams hintLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                        hint.setLayoutParams(hintLp);
                        hint.setText("Rester appuyé\npour modifier la page");
                        hint.setTextColor(ContextCompat.getColor(ctx, R.color.text_tertiary));
                        hint.setTextSize(11.0f);
                        hint.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        container.addView(hint);
                    }
                    if (!editing) {
                        // Outside editing, a long press on the whole cell runs the onLongPress
                        // callback.
                        container.setOnLongClickListener(new LongClickListener(0, onLongPress));
                        return;
                    } else {
                        // Setting a listener makes a view long-clickable, and clearing the
                        // listener does not undo that. The flag is reset explicitly so a rebound
                        // cell stops taking long presses.
                        container.setOnLongClickListener(null);
                        container.setLongClickable(false);
                        return;
                    }
                }
                if (holder instanceof PlaceholderViewHolder) {
                    // The placeholder only wires a click that runs onAdd. Its views were already
                    // set up when the holder was created.
                    Function0 callback = this.onAdd;
                    ((PlaceholderViewHolder) holder).itemView.setOnClickListener(new CallbackClickListener(callback, 1));
                }
                return;
            default: {
                IconGridViewHolder iconHolder = (IconGridViewHolder) holder;
                // Mode 1 binds from the list held in snapshot, the same list getItemCount counts,
                // not from pages.
                AppInfo entry = (AppInfo) ((List) this.snapshot).get(position);
                iconHolder.icon.setImageDrawable(entry.icon);
                iconHolder.label.setText(entry.label);
                // The hidden set is keyed by package name.
                boolean hidden = ((Set) this.onLongPress).contains(entry.packageName);
                View overlay = iconHolder.overlay;
                ImageView badge = iconHolder.badge;
                View itemView = iconHolder.itemView;
                if (this.editing) {
                    // Hidden entries are drawn at 0.3 alpha only while editing. Outside editing
                    // every bound entry is at full alpha.
                    itemView.setAlpha(hidden ? 0.3F : 1.0F);
                    overlay.setVisibility(View.VISIBLE);
                    badge.setVisibility(View.VISIBLE);
                    badge.setColorFilter(Color.WHITE);
                    // wiggle animation while editing, stored in the view tag
                    if (!(itemView.getTag() instanceof ObjectAnimator)) {
                        // The tag check keeps a single animator per view across repeated binds.
                        // The view swings between -1.5 and +1.5 degrees.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(itemView, View.ROTATION, -1.5F, 1.5F);
                        // Each view gets a random period between 100 and just under 160 ms, so
                        // neighbouring icons move out of step.
                        animator.setDuration((long) 100 + (long) (Math.random() * 60));
                        animator.setRepeatMode(ValueAnimator.REVERSE);
                        animator.setRepeatCount(ValueAnimator.INFINITE);
                        animator.setInterpolator(new LinearInterpolator());
                        itemView.setTag(animator);
                        animator.start();
                    }
                    itemView.setOnClickListener(new AppClickListener(this, entry, 0));
                    // As with the page cells, clearing the listener leaves the view
                    // long-clickable, so the flag is turned off explicitly.
                    itemView.setOnLongClickListener(null);
                    itemView.setLongClickable(false);
                } else {
                    itemView.setAlpha(1.0F);
                    overlay.setVisibility(View.GONE);
                    badge.setVisibility(View.GONE);
                    Object tag = itemView.getTag();
                    Animator animator = null;
                    // Cancelling leaves the view at whatever angle it had reached. Rotation is
                    // then reset to zero, and the tag is cleared so the next editing bind starts a
                    // fresh animator.
                    if (tag instanceof ObjectAnimator) {
                        animator = (ObjectAnimator) tag;
                    }
                    if (animator != null) {
                        animator.cancel();
                    }
                    itemView.setRotation(0.0F);
                    itemView.setTag(null);
                    itemView.setOnClickListener(new AppClickListener(this, entry, 1));
                    // The long-click listener is given the adapter itself instead of a stored
                    // callback.
                    itemView.setOnLongClickListener(new LongClickListener(2, this));
                }
                return;
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List payloads) {
        switch (this.mode) {
            case 0:
                // a "snapshot" payload only refreshes the gauge values of the existing cells
                if (payloads.contains("snapshot") && (holder instanceof MetricCellHolder)) {
                    MetricCellHolder cellHolder = (MetricCellHolder) holder;
                    DashboardPage page = (DashboardPage) this.pages.get(position);
                    MetricSnapshot snapshot = (MetricSnapshot) this.snapshot;
                    // Only the CellViews from the last full bind are refreshed; null entries are
                    // skipped. A change to the page's widgets or grid shape needs a full bind,
                    // because this path never adds or removes cells.
                    int size = cellHolder.items.size();
                    for (int i = 0; i < size; i++) {
                        CellViews cellViews = (CellViews) cellHolder.items.get(i);
                        if (cellViews != null) {
                            DashboardWidget dashboardWidget = cellViews.config;
                            UnitOption unit = dashboardWidget.unitOption();
                            Double converted = null;
                            WidgetType widgetType = dashboardWidget.type;
                            GaugeRange range = dashboardWidget.range;
                            if (range == null) {
                                range = GaugeRangeFactory.rangeFor(widgetType, null);
                            }
                            Thresholds thresholds = range.thresholds().forUnit(unit);
                            Number number = widgetType.readValue(snapshot);
                            if (number != null) {
                                converted = unit.convert(number.doubleValue());
                            }
                            int color = ContextCompat.getColor(cellHolder.container.getContext(), widgetType.accentColor);
                            String formatValue = cellHolder.formatValue(converted, unit);
                            GaugeView gaugeView = cellViews.gauge;
                            gaugeView.setFormattedValue(formatValue);
                            gaugeView.setUnitLabel(unit.label);
                            gaugeView.setGaugeLabel(widgetType.label);
                            gaugeView.setExtraVars(cellHolder.buildTokens(dashboardWidget, snapshot));
                            cellViews.gauge.setReading(converted, unit.convert(range.minValue), unit.convert(range.maxValue), color, thresholds);
                        }
                    }
                } else {
                    // Any other payload list, including an empty one, rebuilds the cell through
                    // the full bind.
                    onBindViewHolder(holder, position);
                }
                return;
            default:
                // Mode 1 ignores payloads. The base implementation forwards to the two-argument
                // bind.
                super.onBindViewHolder(holder, position, payloads);
                return;
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // The icon holder's infinitely repeating animator is stopped when its view is recycled.
        // Its rotation, tag, overlay and badge are also reset, so the view comes back clean for
        // another entry.
        switch (this.mode) {
            case 1: {
                IconGridViewHolder iconHolder = (IconGridViewHolder) holder;
                Object tag = iconHolder.itemView.getTag();
                Animator animator = null;
                if (tag instanceof ObjectAnimator) {
                    animator = (ObjectAnimator) tag;
                }
                if (animator != null) {
                    animator.cancel();
                }
                iconHolder.itemView.setRotation(0.0f);
                iconHolder.itemView.setTag(null);
                iconHolder.overlay.setVisibility(View.GONE);
                iconHolder.badge.setVisibility(View.GONE);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Returns every item while editing; otherwise only the items whose key is not in the hidden set.
     */
    public List visiblePages() {
        // While editing, the list itself is returned rather than a copy, so hidden entries are
        // included.
        if (this.editing) {
            return this.pages;
        }
        Iterable source = this.pages;
        ArrayList destination = new ArrayList<>();
        for (Object next : source) {
            AppInfo entry = (AppInfo) next;
            // Each entry is kept only if its package name is not in the hidden set. The result is
            // a new list, so the order of pages is preserved.
            if (!((Set) this.onLongPress).contains(entry.packageName)) {
                destination.add(next);
            }
        }
        return destination;
    }

    /**
     * Stores the MetricSnapshot that mode 0 bind reads. It then marks positions 0 to
     * pages.size()-1 with the "snapshot" payload, so only the existing gauges update. The editing
     * placeholder lies outside that range and is not rebound.
     */
    public void setSnapshot(MetricSnapshot value) {
        this.snapshot = value;
        // With no pages there are no gauge cells to update, so no notification is sent.
        if (!this.pages.isEmpty()) {
            int size = this.pages.size();
            notifyItemRangeChanged(0, size, "snapshot");
        }
    }
}

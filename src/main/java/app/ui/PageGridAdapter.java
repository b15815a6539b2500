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
import android.content.Context;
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
    public final int mode;
    public final Function onCellTap;
    public final Function onCellDelete;
    public final Function0 onAdd;
    // mode 0 : callback d'appui long ; mode 1 : ensemble des cles masquees
    public Object onLongPress;
    public List pages;
    public boolean editing;
    // mode 0 : dernier MetricSnapshot ; mode 1 : liste des entrees affichees
    public Object snapshot;

    public PageGridAdapter(Function3 onCellTap, Function2 onCellDelete, Function0 onAdd, Function0 onLongPress) {
        this.mode = 0;
        this.onCellTap = onCellTap;
        this.onCellDelete = onCellDelete;
        this.onAdd = onAdd;
        this.onLongPress = onLongPress;
        this.pages = (List) EmptyList.INSTANCE;
        // The initial snapshot has a zero timestamp and null fields, so a bind before the first
        // setSnapshot still has one to read.
        this.snapshot = new MetricSnapshot(0L, null, null, null, null, null, null, null, null, null, null, 4095);
    }

    public PageGridAdapter(Function1 onCellTap, Function1 onCellDelete, Function0 onAdd) {
        this.mode = 1;
        this.onCellTap = onCellTap;
        this.onCellDelete = onCellDelete;
        this.onAdd = onAdd;
        this.pages = (List) EmptyList.INSTANCE;
        this.onLongPress = EmptySet.INSTANCE;
        // In mode 1, snapshot and pages begin as the same empty list.
        this.snapshot = this.pages;
    }

    @Override
    public final int getItemCount() {
        switch (this.mode) {
            case 0:
                // In mode 0, a trailing add-page cell follows the pages while editing. Mode 1
                // counts the displayed entry list.
                return this.pages.size() + (this.editing ? 1 : 0);
            default:
                return ((List) this.snapshot).size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        switch (this.mode) {
            case 0:
                // Only the trailing add-page cell, at index pages.size(), gets view type 1.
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
                // View type 1 builds the add-page cell, whose click is bound to onAdd in
                // onBindViewHolder.
                if (viewType == 1) {
                    FrameLayout root = new FrameLayout(ctx);
                    root.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                    root.setBackgroundColor(ContextCompat.getColor(ctx, R.color.bg_card));
                    ImageView icon = new ImageView(ctx);
                    icon.setLayoutParams(new FrameLayout.LayoutParams(Dimensions.dpToPx(ctx, 48), Dimensions.dpToPx(ctx, 48), 17));
                    icon.setImageResource(R.drawable.ic_plus_24);
                    icon.setBackgroundResource(R.drawable.btn_action_create);
                    icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    int iconPad = Dimensions.dpToPx(ctx, 12);
                    icon.setPadding(iconPad, iconPad, iconPad, iconPad);
                    root.addView(icon);
                    TextView label = new TextView(ctx);
                    FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(-2, -2, 81);
                    labelParams.bottomMargin = Dimensions.dpToPx(ctx, 60);
                    label.setLayoutParams(labelParams);
                    label.setText("Nouvelle page");
                    label.setTextColor(ContextCompat.getColor(ctx, R.color.text_tertiary));
                    label.setTextSize(10.0f);
                    root.addView(label);
                    return new PlaceholderViewHolder(root);
                } else {
                    // Page cells start as an empty container; their content is built on each bind.
                    FrameLayout root2 = new FrameLayout(ctx);
                    root2.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                    return new MetricCellHolder(root2);
                }
            }
            default: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_cell, parent, false);
                return new IconGridViewHolder(itemView);
            }
        }
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        boolean empty;
        CellViews cellViews;
        View viewWrap;
        int position2 = position;
        switch (this.mode) {
            case 0:
                if (holder instanceof MetricCellHolder) {
                    MetricCellHolder holder2 = (MetricCellHolder) holder;
                    DashboardPage page = (DashboardPage) this.pages.get(position2);
                    MetricSnapshot snapshot2 = (MetricSnapshot) this.snapshot;
                    boolean editing2 = this.editing;
                    Function3 onCellTap2 = (Function3) this.onCellTap;
                    Function2 onCellDelete2 = (Function2) this.onCellDelete;
                    Function0 onLongPress2 = (Function0) this.onLongPress;
                    FrameLayout container = holder2.container;
                    // The cell tree is rebuilt from scratch on every full bind. items is cleared
                    // first so it never points at gauges from the removed tree.
                    container.removeAllViews();
                    holder2.items = (List) EmptyList.INSTANCE;
                    Context ctx = container.getContext();
                    LinearLayout root = new LinearLayout(ctx);
                    root.setOrientation(1);
                    root.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                    // Margins apply only between rows and between cells (row > 0, c > 0), so edit
                    // mode adds gaps without an outer border.
                    int cellMargin = editing2 ? Dimensions.dpToPx(ctx, 3) : 0;
                    // One entry is added per grid cell in row-major order, so items.get(i) belongs
                    // to widget index i. Cells without a live gauge hold null, which keeps the
                    // indices aligned. In edit mode every entry is null.
                    List cellViewsList = new ArrayList<>();
                    int row = 0;
                    List iter;
                    while (true) {
                        iter = page.widgets;
                        if (row >= page.rows) {
                            break;
                        }
                        LinearLayout rowLayout = new LinearLayout(ctx);
                        rowLayout.setOrientation(0);
                        // Zero height with weight 1 splits the page height equally among the rows;
                        // the cells do the same for width.
                        LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(-1, 0, 1.0f);
                        if (editing2 && row > 0) {
                            rowLp.topMargin = cellMargin;
                        }
                        rowLayout.setLayoutParams(rowLp);
                        int c = 0;
                        while (true) {
                            if (c >= page.columns) {
                                break;
                            }
                            // Row-major index into page.widgets. With 3 columns, row 1 and column
                            // 2 give 3 * 1 + 2 = 5.
                            int widgetIdx = (page.columns * row) + c;
                            // getOrNull yields null past the end of the list, so a widget list
                            // shorter than rows * columns leaves the remaining cells empty.
                            DashboardWidget dashboardWidgetAt = (DashboardWidget) CollectionsKt.getOrNull(iter, widgetIdx);
                            if (editing2) {
                                FrameLayout rowLayout2 = new FrameLayout(ctx);
                                rowLayout2.setBackgroundResource(R.drawable.card_widget);
                                int padding = Dimensions.dpToPx(ctx, 4);
                                rowLayout2.setPadding(padding, padding, padding, padding);
                                rowLayout2.setClipToPadding(false);
                                if (dashboardWidgetAt != null) {
                                    GaugeView gauge2 = new GaugeView(ctx, null);
                                    gauge2.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                                    UnitOption unit = dashboardWidgetAt.unitOption();
                                    WidgetType widgetType = dashboardWidgetAt.type;
                                    GaugeRange range = dashboardWidgetAt.range;
                                    // A widget without its own range falls back to the default
                                    // range of its type. Thresholds, minimum and maximum all go
                                    // through the same unit, so the reading and its scale match.
                                    if (range == null) {
                                        range = GaugeRangeFactory.rangeFor(widgetType, null);
                                    }
                                    Thresholds thresholds = range.thresholds().forUnit(unit);
                                    gauge2.setFaceDef(GaugeFaces.findFace(ctx, dashboardWidgetAt.faceId));
                                    // Edit mode shows the face with no reading, only "--".
                                    gauge2.setFormattedValue("--");
                                    gauge2.setUnitLabel(unit.label);
                                    gauge2.setGaugeLabel(widgetType.label);
                                    gauge2.setReading((Double) null, unit.convert(range.minValue), unit.convert(range.maxValue), ContextCompat.getColor(ctx, widgetType.accentColor), thresholds);
                                    rowLayout2.addView(gauge2);
                                    TextView nameLabel = new TextView(ctx);
                                    nameLabel.setText(widgetType.label);
                                    nameLabel.setTextSize(9.0f);
                                    nameLabel.setTextColor(ContextCompat.getColor(ctx, widgetType.accentColor));
                                    nameLabel.setGravity(17);
                                    FrameLayout.LayoutParams nameLp = new FrameLayout.LayoutParams(-2, -2, 81);
                                    nameLp.bottomMargin = Dimensions.dpToPx(ctx, 6);
                                    nameLabel.setLayoutParams(nameLp);
                                    rowLayout2.addView(nameLabel);
                                    ImageView imgX2 = new ImageView(ctx);
                                    imgX2.setLayoutParams(new FrameLayout.LayoutParams(Dimensions.dpToPx(ctx, 22), Dimensions.dpToPx(ctx, 22), 8388661));
                                    imgX2.setImageResource(R.drawable.ic_delete_16);
                                    imgX2.setColorFilter(-38037);
                                    imgX2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    int xPad = Dimensions.dpToPx(ctx, 3);
                                    imgX2.setPadding(xPad, xPad, xPad, xPad);
                                    // The delete button reports the page position and widget index
                                    // with flag 0.
                                    imgX2.setOnClickListener(new CellActionListener(onCellDelete2, position2, widgetIdx, 0));
                                    rowLayout2.addView(imgX2);
                                    rowLayout2.setOnClickListener(new CellTapListener(onCellTap2, position2, widgetIdx, dashboardWidgetAt));
                                } else {
                                    ImageView plusIcon = new ImageView(ctx);
                                    plusIcon.setLayoutParams(new FrameLayout.LayoutParams(Dimensions.dpToPx(ctx, 28), Dimensions.dpToPx(ctx, 28), 17));
                                    plusIcon.setImageResource(R.drawable.ic_plus_24);
                                    plusIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    int padding2 = Dimensions.dpToPx(ctx, 4);
                                    plusIcon.setPadding(padding2, padding2, padding2, padding2);
                                    rowLayout2.addView(plusIcon);
                                    // An empty slot in edit mode reports its position and index
                                    // through the tap callback with flag 1.
                                    rowLayout2.setOnClickListener(new CellActionListener(onCellTap2, position2, widgetIdx, 1));
                                }
                                viewWrap = rowLayout2;
                                cellViews = null;
                            } else {
                                FrameLayout wrap = new FrameLayout(ctx);
                                // A cell without a widget outside edit mode stays a blank frame
                                // and gets no CellViews.
                                if (dashboardWidgetAt == null) {
                                    viewWrap = wrap;
                                    cellViews = null;
                                } else {
                                    UnitOption unit2 = dashboardWidgetAt.unitOption();
                                    WidgetType widgetType2 = dashboardWidgetAt.type;
                                    GaugeRange range2 = dashboardWidgetAt.range;
                                    if (range2 == null) {
                                        range2 = GaugeRangeFactory.rangeFor(widgetType2, null);
                                    }
                                    Thresholds thresholds2 = range2.thresholds().forUnit(unit2);
                                    Number number = widgetType2.readValue(snapshot2);
                                    Double converted;
                                    // A missing reading stays null instead of being converted.
                                    if (number != null) {
                                        converted = unit2.convert(number.doubleValue());
                                    } else {
                                        converted = null;
                                    }
                                    int color = ContextCompat.getColor(ctx, widgetType2.accentColor);
                                    GaugeView gauge3 = new GaugeView(ctx, null);
                                    gauge3.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                                    gauge3.setFaceDef(GaugeFaces.findFace(ctx, dashboardWidgetAt.faceId));
                                    gauge3.setFormattedValue(holder2.formatValue(converted, unit2));
                                    gauge3.setUnitLabel(unit2.label);
                                    gauge3.setGaugeLabel(widgetType2.label);
                                    gauge3.setExtraVars(holder2.buildTokens(dashboardWidgetAt, snapshot2));
                                    gauge3.setReading(converted, unit2.convert(range2.minValue), unit2.convert(range2.maxValue), color, thresholds2);
                                    wrap.addView(gauge3);
                                    viewWrap = wrap;
                                    cellViews = new CellViews(dashboardWidgetAt, gauge3);
                                }
                            }
                            View view = viewWrap;
                            LinearLayout.LayoutParams cellLp = new LinearLayout.LayoutParams(0, -1, 1.0f);
                            if (editing2 && c > 0) {
                                cellLp.setMarginStart(cellMargin);
                            }
                            view.setLayoutParams(cellLp);
                            rowLayout.addView(view);
                            cellViewsList.add(cellViews);
                            c++;
                        }
                        root.addView(rowLayout);
                        row++;
                    }
                    holder2.items = cellViewsList;
                    container.addView(root);
                    // true when no cell of the page holds a widget
                    if (iter instanceof Collection && ((Collection) iter).isEmpty()) {
                        empty = true;
                    } else {
                        Iterator it2 = iter.iterator();
                        while (true) {
                            if (!it2.hasNext()) {
                                empty = true;
                                break;
                            }
                            if (((DashboardWidget) it2.next()) != null) {
                                empty = false;
                                break;
                            }
                        }
                    }
                    // The long-press hint appears only outside edit mode, and only when no cell
                    // holds a widget.
                    if (!editing2 && empty) {
                        TextView hint = new TextView(ctx);
                        FrameLayout.LayoutParams hintLp = new FrameLayout.LayoutParams(-2, -2, 17);
                        hint.setLayoutParams(hintLp);
                        hint.setText("Rester appuyé\npour modifier la page");
                        hint.setTextColor(ContextCompat.getColor(ctx, R.color.text_tertiary));
                        hint.setTextSize(11.0f);
                        hint.setTextAlignment(4);
                        container.addView(hint);
                    }
                    if (!editing2) {
                        // The container reacts to long presses only outside edit mode.
                        container.setOnLongClickListener(new LongClickListener(0, onLongPress2));
                        return;
                    } else {
                        container.setOnLongClickListener(null);
                        // A null listener does not clear the long-clickable flag that an earlier
                        // listener set. The flag is reset explicitly so the container ignores long
                        // presses while editing.
                        container.setLongClickable(false);
                        return;
                    }
                }
                if (holder instanceof PlaceholderViewHolder) {
                    // The add-page cell calls onAdd when clicked.
                    Function0 callback = this.onAdd;
                    ((PlaceholderViewHolder) holder).itemView.setOnClickListener(new CallbackClickListener(callback, 1));
                }
                return;
            default: {
                IconGridViewHolder iconHolder = (IconGridViewHolder) holder;
                AppInfo entry = (AppInfo) ((List) this.snapshot).get(position2);
                iconHolder.icon.setImageDrawable(entry.icon);
                iconHolder.label.setText(entry.label);
                // In mode 1, onLongPress holds the hidden package names.
                boolean hidden = ((Set) this.onLongPress).contains(entry.packageName);
                View overlay = iconHolder.overlay;
                ImageView badge = iconHolder.badge;
                View itemView = iconHolder.itemView;
                if (this.editing) {
                    // Hidden entries stay listed while editing but are dimmed to 30% opacity.
                    itemView.setAlpha(hidden ? 0.3F : 1.0F);
                    overlay.setVisibility(0);
                    badge.setVisibility(0);
                    badge.setColorFilter(-1);
                    // wiggle animation while editing, stored in the view tag
                    if (!(itemView.getTag() instanceof ObjectAnimator)) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(itemView, View.ROTATION, new float[]{-1.5F, 1.5F});
                        // Each icon gets a period between 100 and 160 ms, so the icons do not
                        // swing in step.
                        animator.setDuration((long) 100 + (long) (Math.random() * 60));
                        // Reverse repeat with an unlimited count keeps the view swinging between
                        // -1.5 and 1.5 degrees until it is cancelled.
                        animator.setRepeatMode(2);
                        animator.setRepeatCount(-1);
                        animator.setInterpolator(new LinearInterpolator());
                        itemView.setTag(animator);
                        animator.start();
                    }
                    itemView.setOnClickListener(new AppClickListener(this, entry, 0));
                    itemView.setOnLongClickListener(null);
                    itemView.setLongClickable(false);
                } else {
                    itemView.setAlpha(1.0F);
                    overlay.setVisibility(8);
                    badge.setVisibility(8);
                    Object tag = itemView.getTag();
                    Animator animator = null;
                    if (tag instanceof ObjectAnimator) {
                        animator = (ObjectAnimator) tag;
                    }
                    if (animator != null) {
                        animator.cancel();
                    }
                    // Cancelling leaves the view at whatever angle it had, so the rotation is
                    // reset. The tag is cleared so the next editing bind creates a fresh animator.
                    itemView.setRotation(0.0F);
                    itemView.setTag(null);
                    itemView.setOnClickListener(new AppClickListener(this, entry, 1));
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
                    MetricCellHolder holder2 = (MetricCellHolder) holder;
                    DashboardPage page = (DashboardPage) this.pages.get(position);
                    MetricSnapshot snapshot2 = (MetricSnapshot) this.snapshot;
                    int size = holder2.items.size();
                    for (int i = 0; i < size; i++) {
                        CellViews cellViews2 = (CellViews) holder2.items.get(i);
                        if (cellViews2 != null) {
                            DashboardWidget dashboardWidget = cellViews2.config;
                            UnitOption unit = dashboardWidget.unitOption();
                            Double converted = null;
                            WidgetType widgetType = dashboardWidget.type;
                            GaugeRange range = dashboardWidget.range;
                            if (range == null) {
                                range = GaugeRangeFactory.rangeFor(widgetType, null);
                            }
                            Thresholds thresholds = range.thresholds().forUnit(unit);
                            Number number = widgetType.readValue(snapshot2);
                            if (number != null) {
                                converted = unit.convert(number.doubleValue());
                            }
                            int color = ContextCompat.getColor(holder2.container.getContext(), widgetType.accentColor);
                            String formatValue = holder2.formatValue(converted, unit);
                            GaugeView gaugeView = cellViews2.gauge;
                            gaugeView.setFormattedValue(formatValue);
                            gaugeView.setUnitLabel(unit.label);
                            gaugeView.setGaugeLabel(widgetType.label);
                            gaugeView.setExtraVars(holder2.buildTokens(dashboardWidget, snapshot2));
                            cellViews2.gauge.setReading(converted, unit.convert(range.minValue), unit.convert(range.maxValue), color, thresholds);
                        }
                    }
                } else {
                    // Mode 1 passes payload binds to the base adapter.
                    onBindViewHolder(holder, position);
                }
                return;
            default:
                super.onBindViewHolder(holder, position, payloads);
                return;
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        switch (this.mode) {
            case 1: {
                // Same cleanup as the non-editing bind, so a recycled holder carries no animator,
                // rotation or edit overlay to its next position.
                IconGridViewHolder holder2 = (IconGridViewHolder) holder;
                Object tag = holder2.itemView.getTag();
                Animator animator = null;
                if (tag instanceof ObjectAnimator) {
                    animator = (ObjectAnimator) tag;
                }
                Animator wiggle = animator;
                if (wiggle != null) {
                    wiggle.cancel();
                }
                holder2.itemView.setRotation(0.0f);
                holder2.itemView.setTag(null);
                holder2.overlay.setVisibility(8);
                holder2.badge.setVisibility(8);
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
        if (this.editing) {
            return this.pages;
        }
        Iterable source = this.pages;
        ArrayList destination = new ArrayList<>();
        for (Object next : source) {
            AppInfo entry = (AppInfo) next;
            if (!((Set) this.onLongPress).contains(entry.packageName)) {
                destination.add(next);
            }
        }
        return destination;
    }

    public void setSnapshot(MetricSnapshot value) {
        this.snapshot = value;
        // A change is signalled only when there are pages. The count is pages.size(), which leaves
        // out the add-page cell.
        if (!this.pages.isEmpty()) {
            int size = this.pages.size();
            notifyItemRangeChanged(0, size, "snapshot");
        }
    }
}

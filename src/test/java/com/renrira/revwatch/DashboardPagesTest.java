/*
 * Drives the dashboard's gauge pages under Robolectric through the gestures a user makes. start()
 * saves a two-page layout to the settings store before the activity is built, so every test begins
 * from the same pages. page() scrolls the pager and returns the bound holder, cell() walks into
 * that holder's grid by row and column, and idle() runs the main looper after each step so posted
 * work and animations finish before anything is read. Edits are checked through storedPages(),
 * which reads the config back, so they prove the change was saved and not only shown.
 */
package com.renrira.revwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gauge.ConnectionConfig;
import app.gauge.ConnectionMode;
import app.gauge.DashboardPage;
import app.gauge.DashboardWidget;
import app.gauge.VehicleProfile;
import app.gauge.WidgetRange;
import app.gauge.WidgetType;
import app.prefs.SettingsStore;
import app.ui.DashboardAdapter;
import app.ui.MetricCellHolder;
import app.ui.PagesHolder;
import app.ui.SettingsViewHolder;
import com.renrira.revwatch.model.MetricSnapshot;
import com.renrira.revwatch.ui.GaugeView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gauge pages of DashboardActivity and their edit mode, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class DashboardPagesTest {
    /**
     * Carries one secondary range, oil temperature in unit "f", which the secondary-data test
     * reads back at index 1 and under the key oil_temp.
     */
    static final DashboardWidget RPM = new DashboardWidget(WidgetType.RPM, "cockpit", "rpm", null,
            Collections.singletonList(new WidgetRange(WidgetType.OIL_TEMP, "f", null)));
    static final DashboardWidget SPEED = new DashboardWidget(WidgetType.SPEED, "rx7", "kmh", null, Collections.emptyList());
    DashboardActivity activity;

    /** Page 0 is 2×2 with RPM and speed on its diagonal; page 1 is an empty 1×1 page. */
    @Before
    public void start() {
        SettingsStore.cachedPreferences = null;
        SettingsStore store = SettingsStore.INSTANCE;
        // Widgets are listed row by row: in a grid two cells wide, index 0 is row 0 column 0 and
        // index 3 is row 1 column 1, which puts RPM and SPEED on the diagonal.
        List<DashboardPage> pages = Arrays.asList(new DashboardPage(Arrays.asList(RPM, null, null, SPEED), 2, 2),
                new DashboardPage(Collections.singletonList(null), 1, 1));
        // The loaded config is copied with test mode, the default vehicle and these pages, and
        // saved before the activity exists so it starts with them.
        store.saveDashboardConfig(RuntimeEnvironment.getApplication(), ConnectionConfig.copy(store.loadDashboardConfig(RuntimeEnvironment.getApplication()),
                ConnectionMode.TEST, VehicleProfile.DEFAULT, pages, "", true, 0));
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle();
    }

    /**
     * Advances the main looper by one second, running the posted tasks and timed animations due in
     * that span.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    PagesHolder pages() {
        return activity.verticalAdapter.pagerHolder;
    }

    /**
     * Jumping without smooth scrolling and then idling lets the pager bind the page; the pager's
     * first child is the RecyclerView holding its pages, which is asked for the holder at that
     * position.
     */
    RecyclerView.ViewHolder page(int index) {
        pages().pager.setCurrentItem(index, false);
        idle();
        return ((RecyclerView) pages().pager.getChildAt(0)).findViewHolderForAdapterPosition(index);
    }

    /**
     * The page's container has the grid as its first child, and the grid has one view group per
     * row, each with one child per column.
     */
    ViewGroup cell(int page, int row, int column) {
        ViewGroup grid = (ViewGroup) ((MetricCellHolder) page(page)).container.getChildAt(0);
        return (ViewGroup) ((ViewGroup) grid.getChildAt(row)).getChildAt(column);
    }

    void enterEditMode() {
        ((MetricCellHolder) page(0)).container.performLongClick();
        idle();
    }

    static List<DashboardPage> storedPages() {
        return SettingsStore.INSTANCE.loadDashboardConfig(RuntimeEnvironment.getApplication()).pages;
    }

    @Test
    public void cellsShowTheirGaugeWithLabelUnitAndLiveValue() {
        activity.verticalAdapter.updateSnapshot(new MetricSnapshot(1L, 3120.0, 87.0, null, null, null, null, null, null, null, null, 0));
        idle();
        GaugeView rpm = (GaugeView) cell(0, 0, 0).getChildAt(0);
        assertEquals(WidgetType.RPM.label, rpm.getGaugeLabel());
        assertEquals("3120", rpm.getFormattedValue());
        assertEquals(WidgetType.SPEED.label, ((GaugeView) cell(0, 1, 1).getChildAt(0)).getGaugeLabel());
        // Row 0 column 1 is null in the page, so outside edit mode its cell has no children at
        // all.
        assertEquals(0, cell(0, 0, 1).getChildCount());
    }

    @Test
    public void secondaryDataReachTheFaceByIndexAndByKeyInTheirOwnUnit() {
        // The 100.0 reaches the RPM gauge as its oil-temperature secondary; because that range
        // asks for unit "f", it is shown as 100 × 9/5 + 32 = 212 °F.
        activity.verticalAdapter.updateSnapshot(new MetricSnapshot(1L, 3120.0, null, null, 100.0, null, null, null, null, null, null, 0));
        idle();
        // Each secondary is published twice, under its position (here 1, the only secondary) and
        // under its widget key.
        Map<String, String> tokens = ((GaugeView) cell(0, 0, 0).getChildAt(0)).getExtraVars();
        assertEquals("212", tokens.get("$value-1"));
        assertEquals("°F", tokens.get("$unit-oil_temp"));
        assertEquals(WidgetType.OIL_TEMP.label, tokens.get("$label-1"));
        assertEquals("normal", tokens.get("$zone-1"));
    }

    @Test
    public void pagesAndSettingsBoundBeforeTheConfigAreSetUpWhenItArrives() {
        DashboardAdapter adapter = activity.verticalAdapter;
        ConnectionConfig config = adapter.pageConfig;
        // Clearing pageConfig and binding new holders reproduces views bound before the config
        // arrived; view type 0 makes the pages holder and 2 the settings holder, as the casts
        // require.
        adapter.pageConfig = null;
        ViewGroup parent = activity.findViewById(android.R.id.content);
        PagesHolder pages = (PagesHolder) adapter.onCreateViewHolder(parent, 0);
        SettingsViewHolder settings = (SettingsViewHolder) adapter.onCreateViewHolder(parent, 2);
        adapter.onBindViewHolder(pages, 0);
        adapter.onBindViewHolder(settings, 2);
        adapter.updateSnapshot(new MetricSnapshot(1L, 3120.0, null, null, null, null, null, null, null, null, null, 0));
        // A config and an edit flag set after binding, and a snapshot received before the config,
        // must still reach the holders already bound.
        adapter.setPageConfig(config);
        adapter.setEditing(true);
        assertEquals(config.pages, pages.gridAdapter.pages);
        assertTrue(pages.gridAdapter.editing);
        assertTrue(settings.leftIcon.hasOnClickListeners());
    }

    @Test
    public void emptyPageShowsHintAndSwipingMovesThePageLabel() {
        // On an empty page the container's second child is the hint asking for a long press to
        // edit the page.
        TextView hint = (TextView) ((MetricCellHolder) page(1)).container.getChildAt(1);
        assertEquals("Rester appuyé\npour modifier la page", hint.getText().toString());
        assertEquals("1×1", pages().sizeLabel.getText().toString());
        page(0);
        assertEquals("2×2", pages().sizeLabel.getText().toString());
    }

    @Test
    public void longPressEntersEditModeAndDoneLeavesIt() {
        enterEditMode();
        // Edit mode sets holdActive, shows the edit panel and shrinks the pages to 0.72 scale; an
        // occupied cell then has three children, the third being its clear cross.
        assertTrue(activity.holdActive);
        assertEquals(View.VISIBLE, pages().editPanel.getVisibility());
        assertEquals(0.72f, pages().pagesContainer.getScaleX(), 0.001f);
        assertEquals(3, cell(0, 0, 0).getChildCount());
        pages().doneButton.performClick();
        idle();
        assertFalse(activity.holdActive);
        assertEquals(View.GONE, pages().editPanel.getVisibility());
        assertEquals(1f, pages().pagesContainer.getScaleX(), 0.001f);
    }

    @Test
    public void newPageCellAddsAnEmptyOneByOnePage() {
        enterEditMode();
        // In edit mode the pager has one more item after the two pages, at position 2; clicking it
        // appends a 1×1 page with one empty cell and stays in edit mode.
        page(2).itemView.performClick();
        idle();
        assertEquals(3, storedPages().size());
        assertEquals(new DashboardPage(Collections.singletonList(null), 1, 1), storedPages().get(2));
        assertTrue(activity.holdActive);
    }

    @Test
    public void sizeLabelCyclesThePageLayoutKeepingCellsByIndex() {
        enterEditMode();
        // From 2×2 the click moves to 3×2; widgets keep their list index, RPM at 0 and SPEED at 3,
        // and the list is padded with two nulls to six cells.
        pages().sizeLabel.performClick();
        idle();
        assertEquals(new DashboardPage(Arrays.asList(RPM, null, null, SPEED, null, null), 3, 2), storedPages().get(0));
        assertEquals("3×2", pages().sizeLabel.getText().toString());
        // Leaving page 0 and coming back checks that the new size still holds when the page is
        // bound again, not only right after the click.
        page(1);
        page(0);
        assertEquals("3×2", pages().sizeLabel.getText().toString());
    }

    @Test
    public void deleteRemovesTheShownPage() {
        enterEditMode();
        // Showing page 1 makes it the page the delete button acts on, so only page 0 is left.
        page(1);
        pages().deleteButton.performClick();
        idle();
        assertEquals(Collections.singletonList(new DashboardPage(Arrays.asList(RPM, null, null, SPEED), 2, 2)), storedPages());
    }

    @Test
    public void cellCrossClearsTheCell() {
        enterEditMode();
        // Child 2 of an occupied cell in edit mode is the clear cross; clicking it nulls widget 3
        // in the stored page and leaves the cell with one child.
        cell(0, 1, 1).getChildAt(2).performClick();
        idle();
        assertEquals(Arrays.asList(RPM, null, null, null), storedPages().get(0).widgets);
        assertEquals(1, cell(0, 1, 1).getChildCount());
    }

    @Test
    public void tappingACellOpensTheGaugeEditorForThatCell() {
        enterEditMode();
        // The editor gets the page index, the cell index counted row by row (row 0 column 1 is
        // cell 1), and the widget key, which an empty cell leaves out.
        cell(0, 0, 0).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(GaugeConfigActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(0, edit.getIntExtra("page_index", -1));
        assertEquals(0, edit.getIntExtra("cell_index", -1));
        assertEquals("rpm", edit.getStringExtra("widget_key"));
        cell(0, 0, 1).performClick();
        edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, edit.getIntExtra("cell_index", -1));
        assertNull(edit.getStringExtra("widget_key"));
    }
}

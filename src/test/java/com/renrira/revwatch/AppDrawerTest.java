/*
 * Drives the app-drawer page of DashboardActivity under Robolectric. Setup installs three
 * launchable packages, saves a config, opens the dashboard, moves the vertical pager to the drawer
 * and waits for the background app load. The tests then act as a user would: they tap cells,
 * long-press into edit mode and tap rows in the dialogs that open. They check what SettingsStore
 * writes, which intents start and which cells are shown. Reloads run on a worker thread, so the
 * helpers advance the main looper until the adapter's page list object is replaced. tap also joins
 * any thread a click started before it runs posted work.
 */
package com.renrira.revwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gauge.ConnectionConfig;
import app.gauge.ConnectionMode;
import app.gauge.VehicleProfile;
import app.prefs.SettingsStore;
import app.ui.AppGroupHolder;
import app.ui.AppInfo;
import app.ui.IconGridViewHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import stubs.IconPackStandIn;

/** The app drawer page as DashboardAdapter builds it, over apps installed in Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class AppDrawerTest {
    /**
     * Set again by drawer() before each test; holder is the drawer's view holder once its first
     * app list has loaded.
     */
    Activity activity;
    ActivityController<DashboardActivity> controller;
    AppGroupHolder holder;

    @Before
    public void drawer() {
        // Clears the static preference cache so that this test's application preferences are the
        // ones used.
        SettingsStore.cachedPreferences = null;
        install("com.example.maps", "Cartes", false);
        install("com.example.notes", "Notes", false);
        // Horloge carries FLAG_SYSTEM; the uninstall test depends on that.
        install("com.example.clock", "Horloge", true);
        SettingsStore.INSTANCE.saveDashboardConfig(RuntimeEnvironment.getApplication(), new ConnectionConfig(ConnectionMode.TEST, true, VehicleProfile.DEFAULT, Collections.emptyList(), "", true));
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        activity = dashboard;
        // Item 1 of the vertical pager is the drawer. Its holder exists only after that page is
        // bound, so the wait checks both the holder and a non-empty snapshot.
        dashboard.binding.pager.setCurrentItem(1, false);
        await(() -> dashboard.verticalAdapter.iconHolder != null && !((List) dashboard.verticalAdapter.iconHolder.adapter.snapshot).isEmpty());
        holder = dashboard.verticalAdapter.iconHolder;
    }

    /** The service listeners are static: a paused dashboard releases them for the next tests. */
    @After
    public void release() {
        controller.pause();
    }

    /**
     * Registers a package with one activity that answers MAIN with the LAUNCHER category, which is
     * what the drawer lists. The label is set on both the application and the activity, and flags
     * is replaced outright by FLAG_SYSTEM or 0.
     */
    void install(String pkg, String label, boolean system) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    static void await(BooleanSupplier done) {
        // Polls for up to 5 s of real time. Each round advances Robolectric's main-looper clock by
        // 20 ms, and Thread.yield lets the worker run. On timeout the test fails instead of
        // hanging.
        long end = System.currentTimeMillis() + 5000;
        do {
            // The clock moves on so that posted frames (layout, attaching a new dialog) run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.yield();
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("background load did not finish");
    }

    /** Runs an action that reloads the app list on its worker thread and waits for the new list. */
    void awaitRefresh(Runnable action) {
        // A finished load swaps in a new pages object, so an identity check tells that a reload
        // ended even when the new list equals the old one.
        Object before = holder.adapter.pages;
        action.run();
        await(() -> holder.adapter.pages != before);
    }

    List<String> shownLabels() {
        List<String> labels = new ArrayList<>();
        // Labels come in the adapter's order, which the tests treat as the order shown on screen.
        for (Object app : (List) holder.adapter.snapshot) {
            labels.add(((AppInfo) app).label);
        }
        return labels;
    }

    IconGridViewHolder cell(String label) {
        // Only attached children are searched, so a cell scrolled out of view counts as missing;
        // the error then lists what the adapter holds.
        RecyclerView grid = holder.recyclerView;
        for (int i = 0; i < grid.getChildCount(); i++) {
            IconGridViewHolder cell = (IconGridViewHolder) grid.getChildViewHolder(grid.getChildAt(i));
            if (label.equals(cell.label.getText().toString())) {
                return cell;
            }
        }
        throw new AssertionError("no app cell " + label + " in " + shownLabels());
    }

    static View find(View root, Class<?> type, String text) {
        // Depth-first search that returns the first match. A null text matches the first view of
        // the type; otherwise the view must also be a TextView whose text equals it exactly.
        if (type.isInstance(root) && (text == null || root instanceof TextView && text.contentEquals(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of the dialog on screen that shows this text (the row is the text's clickable ancestor). */
    static Dialog tap(String text) {
        // Always acts on the dialog shown most recently.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = find(dialog.getWindow().getDecorView(), TextView.class, text);
        assertNotNull("no " + text + " in the dialog", view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        // Live threads before the click, kept so that the threads the click started can be told
        // apart afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        view.performClick();
        // A worker the tap started (new Thread(...)) finishes before its posts are run, so a post
        // never races with the dialog being attached.
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            // Thread- is the default name of an unnamed new Thread, which picks out the workers
            // started by the click. Each one gets up to 5 s to finish.
            if (!before.contains(worker) && worker.getName().startsWith("Thread-")) {
                try {
                    worker.join(5000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // Then 20 ms of main-looper time runs what those workers posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return dialog;
    }

    void openMenu(String label) {
        // A long press enters edit mode, where the action label reads Modifier and the hint shows.
        // In edit mode a plain tap opens the app's menu dialog instead of launching the app.
        cell(label).itemView.performLongClick();
        assertTrue(holder.editing);
        assertEquals("Modifier", holder.actionLabel.getText().toString());
        assertEquals(View.VISIBLE, holder.hintView.getVisibility());
        // The idle lets the grid rebind after edit mode starts, so cell() finds the current view
        // for the label.
        shadowOf(Looper.getMainLooper()).idle();
        cell(label).itemView.performClick();
    }

    @Test
    public void listsLaunchableAppsWithTheirCustomLabelsAndWithoutHiddenOnes() {
        // Written straight into preferences, so the drawer only sees it after the refresh below.
        SettingsStore.INSTANCE.getPreferences(activity).edit().putStringSet("hidden_apps", Collections.singleton("com.example.notes")).apply();
        SettingsStore.INSTANCE.setCustomAppLabel(activity, "com.example.maps", "Navigation");
        // The list is rebuilt without Notes, and Cartes now shows as Navigation.
        awaitRefresh(() -> holder.refreshAsync(activity));
        // RevWatch itself is left out; the list is sorted by label.
        assertEquals(Arrays.asList("Horloge", "Navigation"), shownLabels());
        assertEquals(View.GONE, cell("Navigation").badge.getVisibility());
    }

    @Test
    public void tappingAnAppStartsItsLaunchIntent() {
        // Outside edit mode a tap starts the app's launcher activity.
        cell("Notes").itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), started.getComponent());
    }

    @Test
    public void hideTogglesTheAppInHiddenAppsAndEditModeShowsItDimmed() {
        openMenu("Notes");
        // Hiding reloads the list. While edit mode lasts, the hidden app stays listed but drawn at
        // alpha 0.3.
        awaitRefresh(() -> tap("Cacher"));
        assertTrue(SettingsStore.INSTANCE.getPreferences(activity).getStringSet("hidden_apps", null).contains("com.example.notes"));
        assertEquals(0.3f, cell("Notes").itemView.getAlpha(), 0f);
        // Leaving edit mode drops hidden apps from the list at once. The hint reaches GONE and the
        // label Apps only after 300 ms of looper time.
        holder.stopEditing();
        assertEquals(Arrays.asList("Cartes", "Horloge"), shownLabels());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, holder.hintView.getVisibility());
        assertEquals("Apps", holder.actionLabel.getText().toString());

        // Back in edit mode the hidden app is listed again, so it can be tapped and shown once
        // more.
        holder.startEditing();
        shadowOf(Looper.getMainLooper()).idle();
        cell("Notes").itemView.performClick();
        awaitRefresh(() -> tap("Afficher"));
        assertTrue(SettingsStore.INSTANCE.getPreferences(activity).getStringSet("hidden_apps", null).isEmpty());
    }

    @Test
    public void renameStoresATrimmedLabelAndResetClearsIt() {
        openMenu("Cartes");
        // The rename dialog is kept so that the test can check later that a reset also closes it.
        Dialog rename = tap("Renommer");
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null)).setText("  Ma carte  ");
        // The label is saved trimmed, so the cell is then found as Ma carte.
        awaitRefresh(() -> tap("OK"));
        assertNotNull(cell("Ma carte"));

        cell("Ma carte").itemView.performClick();
        tap("Renommer");
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null)).setText("   ");
        // An all-blank name closes the dialog without a reload, and the label stays Ma carte.
        tap("OK");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        cell("Ma carte").itemView.performClick();
        tap("Renommer");
        // Reset removes the custom label, so the package label Cartes shows again.
        awaitRefresh(() -> tap("R\u00e9init."));
        assertNotNull(cell("Cartes"));
        assertFalse(rename.isShowing());
    }

    @Test
    @Config(qualifiers = "w600dp-h450dp") // at the dashboard's 300 dpi, 320 x 240 dp: too low for the first 15 icons, so paging waits for a scroll
    public void iconPackBrowseSearchPagingAndPickSetTheAppIcon() {
        // 18 generic icons plus maps_icon and clock make 20 in the pack; the first page of the
        // browser loads only 15.
        List<String> icons = new ArrayList<>();
        for (int i = 0; i < 18; i++) {
            icons.add("icon_" + i);
        }
        icons.add("maps_icon");
        icons.add("clock");
        // IconPackStandIn installs a pack under this package and name, with these drawables and an
        // appfilter that maps the Cartes app's launcher component to maps_icon.
        new IconPackStandIn(activity, "com.example.pack", icons,
                "<resources><item component=\"ComponentInfo{com.example.maps/com.example.maps.Main}\" drawable=\"maps_icon\" /></resources>")
                .install(activity, "Pack N\u00e9on");
        openMenu("Cartes");
        tap("Changer l'ic\u00f4ne");
        // The list of installed packs fills in after a background scan, so the wait is for the
        // pack's row to appear.
        await(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "Pack N\u00e9on") != null);
        tap("Pack N\u00e9on");
        View browser = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView grid = (RecyclerView) find(browser, RecyclerView.class, null);
        await(() -> grid.getVisibility() == View.VISIBLE);
        assertEquals(15, grid.getAdapter().getItemCount());
        // appfilter.xml maps this app to maps_icon: the suggestion row shows it.
        assertEquals(View.VISIBLE, ((View) find(browser, TextView.class, "Sugg\u00e9r\u00e9").getParent()).getVisibility());

        // Scrolling to the end loads the remaining 5 icons: 15 + 5 = 20.
        grid.scrollBy(0, 10000);
        assertEquals(20, grid.getAdapter().getItemCount());

        ((EditText) find(browser, EditText.class, null)).setText(" CLO ");
        // The search is trimmed and ignores case: " CLO " matches clock only, since no other name
        // contains clo.
        assertEquals(1, grid.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        awaitRefresh(() -> grid.getChildAt(0).performClick());
        // A pack icon is stored as iconpack:<pack package>:<drawable name>.
        assertEquals("iconpack:com.example.pack:clock", SettingsStore.INSTANCE.getCustomAppIcon(activity, "com.example.maps"));
        holder.stopEditing();
        shadowOf(Looper.getMainLooper()).idle();
        // Once edit mode ends, the cell draws the pack's clock drawable.
        assertEquals(IconPackStandIn.colorOf("clock"), ((ColorDrawable) cell("Cartes").icon.getDrawable()).getColor());
    }

    @Test
    public void withoutIconPackTheIconMenuSaysSoAndResetClearsACustomIcon() {
        // The custom icon points to a pack that is not installed. The menu then says no pack is
        // installed, but reset still clears the stored value to null.
        SettingsStore.INSTANCE.setCustomAppIcon(activity, "com.example.maps", "iconpack:com.example.gone:x");
        openMenu("Cartes");
        tap("Changer l'ic\u00f4ne");
        await(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "Aucun pack d'ic\u00f4nes install\u00e9") != null);
        awaitRefresh(() -> tap("R\u00e9initialiser"));
        assertNull(SettingsStore.INSTANCE.getCustomAppIcon(activity, "com.example.maps"));
    }

    @Test
    public void customImagePickedOnTheDashboardBecomesTheAppIcon() throws Exception {
        DashboardActivity dashboard = controller.get();
        openMenu("Cartes");
        tap("Changer l'ic\u00f4ne");
        tap("Image personnalis\u00e9e");
        // The custom-image choice asks the system for any image through startActivityForResult.
        Intent pick = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());

        // An 8x8 green PNG is served for the picked content URI through Robolectric's content
        // resolver.
        Bitmap green = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        green.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/picked/7");
        shadowOf(dashboard.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        awaitRefresh(() -> shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked)));
        // The picked image is copied to files/app_icons/<package>.png, and the icon is stored as
        // file: followed by that absolute path.
        File stored = new File(dashboard.getFilesDir(), "app_icons/com.example.maps.png");
        assertTrue(stored.length() > 0);
        assertEquals("file:" + stored.getAbsolutePath(), SettingsStore.INSTANCE.getCustomAppIcon(dashboard, "com.example.maps"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(cell("Cartes").icon.getDrawable() instanceof BitmapDrawable);
        // Tapping the hint ends edit mode.
        holder.hintView.performClick();
        assertFalse(holder.editing);
    }

    @Test
    public void uninstallAsksTheSystemToDeleteThePackageButNotForASystemApp() {
        openMenu("Notes");
        // A user app gets ACTION_DELETE with the data package:<name>.
        tap("D\u00e9sinstaller");
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.notes", delete.getDataString());

        cell("Horloge").itemView.performClick();
        // For the system app, the row two levels above the label text is not clickable, and
        // clicking it still starts nothing.
        View systemRow = (View) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "D\u00e9sinstaller").getParent().getParent();
        assertFalse(systemRow.isClickable());
        systemRow.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080 x 1920 phone
    public void theThreeRowGridFitsSeveralAppsAcross() {
        // At 360 dp wide, at least three cells fit across the grid.
        assertTrue(cell("Cartes").itemView.getWidth() * 3 <= holder.recyclerView.getWidth());
    }
}

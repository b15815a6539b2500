/*
 * Reads an icon pack's resources to build the list of drawables it offers and to find the one it
 * maps to a given app. It then posts both results to the recycler's thread as an
 * IconPackUiUpdater, which fills the shared refs and reveals the grid. The ObjectRef and IntRef
 * fields are holders shared with the dialog's search watcher and adapter. This task only gathers
 * data and leaves every view and shared-state change to the posted runnable. Resource or parsing
 * failures give fewer or no entries and no suggestion instead of an exception.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.text.StringsKt;

import app.iconpack.IconEntry;
import app.iconpack.IconPack;

import org.xmlpull.v1.XmlPullParser;

public final class IconPackLoadTask implements Runnable {

    public final Context context;

    public final IconPack iconPack;

    public final AppInfo app;

    public final RecyclerView recycler;

    public final ObjectRef allEntries;

    public final ObjectRef filteredEntries;

    public final IntRef displayedCount;

    public final IconGridAdapter gridAdapter;

    public final ProgressBar loader;

    public final EditText searchInput;

    public final ImageView suggestIv;

    public final Resources res;

    public final LinearLayout suggestRow;

    public final AppGroupHolder owner;

    public final Dialog dialog;

    public IconPackLoadTask(Context context, IconPack iconPack, AppInfo app, RecyclerView recycler, ObjectRef allEntries, ObjectRef filteredEntries, IntRef displayedCount, IconGridAdapter gridAdapter, ProgressBar loader, EditText searchInput, ImageView suggestIv, Resources res, LinearLayout suggestRow, AppGroupHolder owner, Dialog dialog) {
        this.context = context;
        this.iconPack = iconPack;
        this.app = app;
        this.recycler = recycler;
        this.allEntries = allEntries;
        this.filteredEntries = filteredEntries;
        this.displayedCount = displayedCount;
        this.gridAdapter = gridAdapter;
        this.loader = loader;
        this.searchInput = searchInput;
        this.suggestIv = suggestIv;
        this.res = res;
        this.suggestRow = suggestRow;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        Context context = this.context;
        // The pack is addressed by package name; both lookups below fetch its Resources through
        // PackageManager.
        String iconPackPkg = this.iconPack.packageName;
        List loaded;
        // Collect every drawable listed in the pack's drawable.xml, skipping duplicates
        loadEntries:
        {
            Resources packRes;
            try {
                packRes = context.getPackageManager().getResourcesForApplication(iconPackPkg);
            } catch (Exception e) {
                // An unresolvable pack gives an empty list, so the grid shows nothing.
                loaded = EmptyList.INSTANCE;
                break loadEntries;
            }
            ArrayList list = new ArrayList();
            loaded = list;
            // Names already handled, so a drawable listed twice yields only one entry.
            Set seen = new LinkedHashSet();
            // Looks for the pack's xml resource named drawable; 0 means the pack has none and the
            // list stays empty.
            int id = packRes.getIdentifier("drawable", "xml", iconPackPkg);
            if (id != 0) {
                XmlResourceParser parser;
                try {
                    parser = packRes.getXml(id);
                } catch (Exception e) {
                    // Leaves loaded as the empty list already assigned.
                    break loadEntries;
                }
                // The parser is closed on exit; a parse error partway through keeps the entries
                // added before it.
                try (parser) {
                    while (parser.next() != XmlPullParser.END_DOCUMENT) {
                        if (parser.getEventType() == XmlPullParser.START_TAG && Intrinsics.areEqual(parser.getName(), "item")) {
                            String drawable = parser.getAttributeValue(null, "drawable");
                            if (drawable != null && !seen.contains(drawable)) {
                                seen.add(drawable);
                                // Names that do not resolve to a drawable give 0 and are dropped,
                                // though they still count as seen.
                                int resId = packRes.getIdentifier(drawable, "drawable", iconPackPkg);
                                if (resId != 0) {
                                    list.add(new IconEntry(drawable, resId));
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        String appPackage = this.app.packageName;
        String suggested;
        // Look up the drawable that the pack's appfilter.xml maps to this app's component
        findSuggestion:
        {
            Resources packRes;
            try {
                // A second fetch; failing here only drops the suggestion, not the entries already
                // loaded.
                packRes = context.getPackageManager().getResourcesForApplication(iconPackPkg);
            } catch (Exception e) {
                suggested = null;
                break findSuggestion;
            }
            // The pack's xml resource named appfilter; without it there is no suggestion.
            int id = packRes.getIdentifier("appfilter", "xml", iconPackPkg);
            if (id == 0) {
                suggested = null;
                break findSuggestion;
            }
            try (XmlResourceParser parser = packRes.getXml(id)) {
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() == XmlPullParser.START_TAG && Intrinsics.areEqual(parser.getName(), "item")) {
                        // For app package com.example.clock, a component containing
                        // {com.example.clock/.Main} matches. One containing
                        // {com.example.clockwork/.Main} does not, since the slash must follow the
                        // package directly.
                        String component = parser.getAttributeValue(null, "component");
                        // This is a case-sensitive test for "{package/" in the component string. The
                        // first matching item with a non-blank drawable wins, and blank ones are
                        // passed over.
                        if (component == null || !StringsKt.contains(component, "{" + appPackage + "/", false)) {
                            continue;
                        }
                        String drawable = parser.getAttributeValue(null, "drawable");
                        if (drawable != null && !StringsKt.isBlank(drawable)) {
                            suggested = drawable;
                            break findSuggestion;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            // Reached when no item matched or when reading the file failed.
            suggested = null;
        }
        RecyclerView recycler = this.recycler;
        // View.post queues the updater on the view's UI thread, where adapter and visibility
        // changes are made.
        recycler.post(new IconPackUiUpdater(this.allEntries, loaded, this.filteredEntries, this.displayedCount, this.gridAdapter, this.loader, recycler, this.searchInput, suggested, this.suggestIv, this.res, this.suggestRow, context, this.app, this.iconPack, this.owner, this.dialog));
    }
}

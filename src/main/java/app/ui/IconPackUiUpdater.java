/*
 * Posted by IconPackLoadTask with its results. It publishes the loaded entries as both the full
 * and the filtered list in the shared refs, sets the first page size, refreshes the adapter and
 * swaps the spinner for the grid and search box. When the pack named a drawable for the app that
 * also exists among the loaded entries, it shows that drawable in a suggestion row whose click
 * applies it. The shared refs are the same holders SearchTextWatcher later reads and replaces.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Ref.ObjectRef;

import app.iconpack.IconEntry;
import app.iconpack.IconPack;

public final class IconPackUiUpdater implements Runnable {

    public final ObjectRef allEntries;

    public final List loaded;

    public final ObjectRef filteredEntries;

    public final IntRef displayedCount;

    /**
     * Number of entries first made visible; SearchTextWatcher applies the same 15 after each
     * filter.
     */
    public final int pageSize;

    public final IconGridAdapter gridAdapter;

    public final ProgressBar loader;

    public final RecyclerView recycler;

    public final EditText searchInput;

    public final String suggestedName;

    public final ImageView suggestIv;

    public final Resources res;

    public final LinearLayout suggestRow;

    public final Context context;

    public final AppInfo app;

    public final IconPack pack;

    public final AppGroupHolder owner;

    public final Dialog dialog;

    public IconPackUiUpdater(ObjectRef allEntries, List loaded, ObjectRef filteredEntries, IntRef displayedCount, IconGridAdapter gridAdapter, ProgressBar loader, RecyclerView recycler, EditText searchInput, String suggestedName, ImageView suggestIv, Resources res, LinearLayout suggestRow, Context context, AppInfo app, IconPack pack, AppGroupHolder owner, Dialog dialog) {
        this.allEntries = allEntries;
        this.loaded = loaded;
        this.filteredEntries = filteredEntries;
        this.displayedCount = displayedCount;
        this.pageSize = 15;
        this.gridAdapter = gridAdapter;
        this.loader = loader;
        this.recycler = recycler;
        this.searchInput = searchInput;
        this.suggestedName = suggestedName;
        this.suggestIv = suggestIv;
        this.res = res;
        this.suggestRow = suggestRow;
        this.context = context;
        this.app = app;
        this.pack = pack;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Both refs point to the same list, so an empty query in the search watcher restores
        // exactly this list.
        this.allEntries.element = this.loaded;
        this.filteredEntries.element = this.loaded;
        int end = this.loaded.size();
        // Takes the smaller of size and 15: 40 entries show 15, 7 show 7, none show 0.
        end = this.pageSize < end ? this.pageSize : end;
        this.displayedCount.element = end;
        this.gridAdapter.notifyDataSetChanged();
        // The grid and search box are shown even when nothing loaded.
        this.loader.setVisibility(View.GONE);
        this.recycler.setVisibility(View.VISIBLE);
        this.searchInput.setVisibility(View.VISIBLE);
        if (this.suggestedName != null) {
            // First loaded entry whose name matches the suggested drawable
            Iterator iterator = this.loaded.iterator();
            Object candidate;
            do {
                if (!iterator.hasNext()) {
                    candidate = null;
                    break;
                }
                candidate = iterator.next();
            } while (!Intrinsics.areEqual(((IconEntry) candidate).name, this.suggestedName));
            IconEntry suggestion = (IconEntry) candidate;
            if (suggestion != null) {
                try {
                    // A failed drawable load is ignored; the listener is still attached and the
                    // row still shown.
                    this.suggestIv.setImageDrawable(this.res.getDrawable(suggestion.resId, null));
                } catch (Exception ignored) {
                }
                // Variant 0 of the item listener, which saves the choice, refreshes the owner and
                // dismisses the dialog.
                this.suggestIv.setOnClickListener(new IconPackItemClickListener(this.context, this.app, this.pack, suggestion, this.owner, this.dialog, 0));
                this.suggestRow.setVisibility(View.VISIBLE);
            }
        }
    }
}

/*
 * Filters the icon-pack entries as the user types. After each edit it derives a query and points
 * the shared filtered ref at either the full list or a new list of matches. It then resets the
 * visible count to the first page and tells the adapter to redraw. It shares its refs with
 * IconPackUiUpdater, which fills the full list once loading finishes.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.text.StringsKt;

import app.iconpack.IconEntry;

public final class SearchTextWatcher implements TextWatcher {

    public final ObjectRef filteredEntries;

    public final ObjectRef allEntries;

    public final IntRef displayedCount;

    public final IconGridAdapter gridAdapter;

    public SearchTextWatcher(ObjectRef filteredEntries, ObjectRef allEntries, IntRef displayedCount, IconGridAdapter gridAdapter) {
        this.filteredEntries = filteredEntries;
        this.allEntries = allEntries;
        this.displayedCount = displayedCount;
        this.gridAdapter = gridAdapter;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String query;
        String text;
        String trimmed;
        Object next;
        // The text is trimmed and lowercased with Locale.ROOT, so "  Clock " becomes "clock"; a
        // null editable counts as an empty query.
        if (editable != null && (text = editable.toString()) != null && (trimmed = StringsKt.trim(text).toString()) != null) {
            query = trimmed.toLowerCase(Locale.ROOT);
        } else {
            query = "";
        }
        if (query.length() == 0) {
            // No copy is made: the filtered ref shares the full list.
            this.filteredEntries.element = this.allEntries.element;
        } else {
            Iterable iterable = (Iterable) this.allEntries.element;
            ArrayList arrayList = new ArrayList();
            Iterator iterator = iterable.iterator();
            while (iterator.hasNext()) {
                next = iterator.next();
                String name = ((IconEntry) next).name.toLowerCase(Locale.ROOT);
                // Case-insensitive substring match on the drawable name: "clock" keeps ic_clock
                // and clock_alt but not ic_alarm.
                if (StringsKt.contains(name, query, false)) {
                    arrayList.add(next);
                }
            }
            this.filteredEntries.element = arrayList;
        }
        int count = ((List) this.filteredEntries.element).size();
        // Back to at most 15 visible entries after every change, e.g. 3 matches show 3.
        count = 15 < count ? 15 : count;
        this.displayedCount.element = count;
        this.gridAdapter.notifyDataSetChanged();
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int position, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}

package app.ui;

import java.util.List;
import java.util.Set;

/**
 * Posted to the drawer's RecyclerView by the app-list load (SurfaceTask kind 11): hands the sorted
 * apps and the hidden packages to the drawer's grid and shows them. Kind 5 is the only one posted.
 */
public final class AppListUpdate implements Runnable {
    public final AppGroupHolder holder;
    public final List apps;
    public final Set hidden;
    public final int kind;

    public AppListUpdate(AppGroupHolder holder, List apps, Set hidden, int kind) {
        this.holder = holder;
        this.apps = apps;
        this.hidden = hidden;
        this.kind = kind;
    }

    @Override
    public final void run() {
        PageGridAdapter adapter = this.holder.adapter;
        adapter.pages = this.apps;
        // In the app grid, onLongPress holds the hidden package names and snapshot the shown apps.
        adapter.onLongPress = this.hidden;
        adapter.snapshot = adapter.visiblePages();
        adapter.notifyDataSetChanged();
    }
}

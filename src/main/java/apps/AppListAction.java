package apps;

import app.ui.AppGroupHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Long press on an app of the drawer: starts the drawer's edit mode. */
public final class AppListAction implements Function0<Unit> {
    public final AppGroupHolder holder;

    public AppListAction(AppGroupHolder holder) {
        this.holder = holder;
    }

    @Override
    public final Unit invoke() {
        this.holder.startEditing();
        return Unit.INSTANCE;
    }
}

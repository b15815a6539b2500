/*
 * Immutable value class for one page, holding its widget list and its grid size, compared field by
 * field.
 */
package app.gauge;

import java.util.List;
import java.util.Objects;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

/**
 * One page of the dashboard: a grid of columns x rows cells in row-major order; a null widget
 * is an empty cell.
 */
public final class DashboardPage {
    /** The (columns, rows) layouts that the page's size label cycles through, in order. */
    public static final List<Pair<Integer, Integer>> PRESETS = CollectionsKt.listOf(
            new Pair<>(1, 1), new Pair<>(1, 2), new Pair<>(2, 2), new Pair<>(3, 2), new Pair<>(2, 3), new Pair<>(3, 3));

    /**
     * A cell's index is row * columns + column: on a 3 x 2 page, the cell at row 1, column 2 is
     * widgets[5].
     */
    public final List<DashboardWidget> widgets;
    public final int columns;
    public final int rows;

    public DashboardPage(List<DashboardWidget> widgets, int columns, int rows) {
        this.widgets = widgets;
        this.columns = columns;
        this.rows = rows;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DashboardPage)) {
            return false;
        }
        DashboardPage other = (DashboardPage) obj;
        // List.equals compares element by element in order, so two pages holding the same widgets
        // in another order are not equal.
        return Objects.equals(widgets, other.widgets) && columns == other.columns && rows == other.rows;
    }

    public final int hashCode() {
        // Hashes the same fields as equals, so equal pages hash alike.
        return Objects.hash(widgets, columns, rows);
    }

    public final String toString() {
        return "DashboardPage(widgets=" + widgets + ", columns=" + columns + ", rows=" + rows + ")";
    }
}

package app.ui;

import android.view.HapticFeedbackConstants;
import android.view.View;

import kotlin.Function;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

/** Click listener for a cell: kind 0 deletes it, any other kind taps it. */
public final class CellActionListener implements View.OnClickListener {
    /**
     * Kind 0 needs handler to be a Function2 and any other kind needs a Function3. row and column are passed
     * through unchanged.
     */
    public final int kind;
    public final Function handler;
    public final int row;
    public final int column;

    public CellActionListener(Function handler, int row, int column, int kind) {
        this.kind = kind;
        this.handler = handler;
        this.row = row;
        this.column = column;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                Function2 onCellDelete = (Function2) handler;
                Intrinsics.checkNotNullParameter(onCellDelete, "$onCellDelete");
                view.performHapticFeedback(HapticFeedbackConstants.REJECT);
                onCellDelete.invoke(row, column);
                break;
            }
            default: {
                Function3 onCellTap = (Function3) handler;
                Intrinsics.checkNotNullParameter(onCellTap, "$onCellTap");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                // This passes null as the widget, unlike CellTapListener, so the Function3 handler must
                // accept null.
                onCellTap.invoke(row, column, null);
                break;
            }
        }
    }
}

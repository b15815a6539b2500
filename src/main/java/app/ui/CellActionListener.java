package app.ui;

import android.view.HapticFeedbackConstants;
import android.view.View;

import A1.c_2;
import M1.p_2;
import M1.q_2;
import N1.f_2;

/** Click listener for a cell: kind 0 deletes it, any other kind taps it. */
public final class CellActionListener implements View.OnClickListener {
    /**
     * Kind 0 needs handler to be a p_2 and any other kind needs a q_2. row and column are passed
     * through unchanged.
     */
    public final int kind;
    public final c_2 handler;
    public final int row;
    public final int column;

    public CellActionListener(c_2 handler, int row, int column, int kind) {
        this.kind = kind;
        this.handler = handler;
        this.row = row;
        this.column = column;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                p_2 onCellDelete = (p_2) handler;
                f_2.e(onCellDelete, "$onCellDelete");
                view.performHapticFeedback(HapticFeedbackConstants.REJECT);
                onCellDelete.f(row, column);
                break;
            }
            default: {
                q_2 onCellTap = (q_2) handler;
                f_2.e(onCellTap, "$onCellTap");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                // This passes null as the widget, unlike CellTapListener, so the q_2 handler must
                // accept null.
                onCellTap.d(row, column, null);
                break;
            }
        }
    }
}

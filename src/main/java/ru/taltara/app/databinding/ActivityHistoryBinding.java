/*
 * Inflates the history layout and keeps its root and three child views, found by id, in fields.
 */
package ru.taltara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.taltara.app.R;

/**
 * View binding for res/layout/activity_history.xml, written by hand in the shape of a generated
 * one (view binding is not part of this build).
 */
public final class ActivityHistoryBinding {
    /**
     * Kept private and exposed only through getRoot(), so callers cannot reassign or bypass the
     * root.
     */
    private final LinearLayout rootView;

    public final LinearLayout historyList;

    public final TextView paymentsTotal;

    public final TextView debitsTotal;

    private ActivityHistoryBinding(LinearLayout rootView, LinearLayout historyList, TextView paymentsTotal, TextView debitsTotal) {
        this.rootView = rootView;
        this.historyList = historyList;
        this.paymentsTotal = paymentsTotal;
        this.debitsTotal = debitsTotal;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The null parent with attachToRoot false leaves the root detached; the caller must still set
     * it as content. The layout's top element must be a LinearLayout or the cast throws
     * ClassCastException, and a missing id leaves its field null.
     */
    public static ActivityHistoryBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_history, null, false);
        return new ActivityHistoryBinding((LinearLayout) root, root.findViewById(R.id.history_list), root.findViewById(R.id.payments_total), root.findViewById(R.id.debits_total));
    }
}

/*
 * Filters the activity's app rows as the search text changes. After each edit, a row is shown when
 * the trimmed, lowercased query is empty or appears in the row's label or package name; otherwise
 * it is hidden. Rows come from rowViews and labels from the labels map, both keyed by package
 * name.
 */
package app.tasks;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import ru.taltara.app.AppsActivity;
import kotlin.text.StringsKt;

public final class SearchFilterWatcher implements TextWatcher {
    public final AppsActivity activity;

    public SearchFilterWatcher(AppsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String text;
        if (editable != null) {
            text = editable.toString();
        } else {
            text = null;
        }
        AppsActivity activity = this.activity;
        String query = text;
        if (text == null) {
            query = "";
        }
        // For example, the input "  Map " becomes "map", which matches a label "Google Maps" once
        // that label is lowercased.
        String lowerQuery = StringsKt.trim(query).toString().toLowerCase(Locale.ROOT);
        Iterator it = activity.rowViews.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String packageName = (String) entry.getKey();
            View row = (View) entry.getValue();
            String label = (String) activity.labels.get(packageName);
            // A package with no label entry can be matched only through its package name.
            if (label == null) {
                label = "";
            }
            String lowerLabel = label.toLowerCase(Locale.ROOT);
            boolean visible = true;
            // The package name is not lowercased, so the lowercased query matches it only where
            // the name's own characters are already lowercase.
            if (!(lowerQuery.length() == 0) && !StringsKt.contains(lowerLabel, lowerQuery, false) && !StringsKt.contains(packageName, lowerQuery, false)) {
                visible = false;
            }
            // GONE rather than INVISIBLE, so hidden rows take no layout space.
            row.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}

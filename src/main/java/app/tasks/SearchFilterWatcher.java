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

    public SearchFilterWatcher(AppsActivity appsActivity) {
        this.activity = appsActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String editable2;
        // A null editable is treated as an empty query.
        if (editable != null) {
            editable2 = editable.toString();
        } else {
            editable2 = null;
        }
        AppsActivity appsActivity = this.activity;
        String str = editable2;
        if (editable2 == null) {
            str = "";
        }
        int i = AppsActivity.NONE;
        String lowerCase = StringsKt.trim(str).toString().toLowerCase(Locale.ROOT);
        Iterator it = appsActivity.rowViews.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String str2 = (String) entry.getKey();
            View view = (View) entry.getValue();
            String str3 = (String) appsActivity.labels.get(str2);
            // A package without a label can match only through its key.
            if (str3 == null) {
                str3 = "";
            }
            String lowerCase2 = str3.toLowerCase(Locale.ROOT);
            boolean z = true;
            // An empty query shows every row. Otherwise a row stays visible only if the query
            // matches its lowercased label or its key.
            if (!(lowerCase.length() == 0) && !StringsKt.contains(lowerCase2, lowerCase, false) && !StringsKt.contains(str2, lowerCase, false)) {
                z = false;
            }
            // 0 is VISIBLE and 8 is GONE, so hidden rows take no layout space.
            view.setVisibility(z ? 0 : 8);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}

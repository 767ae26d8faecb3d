/*
 * Builds, in code, a screen where the user picks one of three routing modes in a radio group and
 * ticks launchable apps, each shown as a row with its icon and a checkbox. Rows, checkboxes and
 * labels are kept in three maps keyed by package name, filled in the order getLaunchableApps
 * returns. rebuildList and updateCounter read those maps and the checked mode to reorder rows and
 * describe the choice. applyMode turns the package names in preselected into checked boxes. Mode,
 * search, checkbox and button events go to separate listener classes that each receive this
 * activity.
 */
package ru.taltara.app;

import androidx.core.content.ContextCompat;

import app.settings.SettingsStore;

import kotlin.ResultKt;

import kotlin.Result.Failure;

import kotlin.collections.EmptyList;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.button.MaterialButton;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import kotlinx.coroutines.BuildersKt;

import app.diagnostics.VpnHelpers;
import app.tasks.ApiClient;
import app.tasks.AppsPresetLoaderKt;
import app.tasks.CheckedChangeRouter;
import app.tasks.ClickHandler;
import app.tasks.ModeListener;
import app.tasks.SearchFilterWatcher;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

public final class AppsActivity extends AppCompatActivity {

    public final ApiClient api = new ApiClient();
    public SettingsStore store;

    public RadioGroup modeGroup;
    public LinearLayout appsContainer;
    public TextView counter;

    /**
     * LinkedHashMap keeps insertion order, so rebuildList keeps rows in their original relative
     * order within the checked and unchecked groups.
     */
    public final LinkedHashMap<String, CheckBox> checkBoxes = new LinkedHashMap<>();
    public final LinkedHashMap<String, View> rowViews = new LinkedHashMap<>();
    /**
     * Maps a package name to the label read from PackageManager; that label becomes the checkbox
     * text.
     */
    public final LinkedHashMap<String, String> labels = new LinkedHashMap<>();

    /**
     * Package names that applyMode checks; names with no checkbox on this device are skipped. It
     * starts empty.
     */
    public List preselected = EmptyList.INSTANCE;

    /**
     * Mode values are never used as view ids directly: makeModeButton adds 100, so "Only selected"
     * has id 101, and applyMode and updateCounter compare against the same offset values.
     */
    private static final int MODE_ALL = 0;
    private static final int MODE_ONLY_SELECTED = 1;
    private static final int MODE_ALL_EXCEPT_SELECTED = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        store = new SettingsStore(this);

        var root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ContextCompat.getColor(this, R.color.screen_background));
        root.setPadding(dp(18), dp(16), dp(18), dp(12));

        var title = new TextView(this);
        title.setText("Через VPN пойдут");
        title.setTextSize(21);
        title.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        root.addView(title);

        var hint = new TextView(this);
        hint.setText("Российские приложения — банки, госуслуги, доставка — оставьте вне туннеля: так они работают быстрее и не спрашивают лишних подтверждений.");
        hint.setTextSize(13);
        hint.setTextColor(ContextCompat.getColor(this, R.color.text_secondary));
        hint.setPadding(0, dp(6), 0, dp(10));
        root.addView(hint);

        modeGroup = new RadioGroup(this);
        modeGroup.addView(makeModeButton(MODE_ALL, "Все приложения"));
        modeGroup.addView(makeModeButton(MODE_ONLY_SELECTED, "Только выбранные"));
        modeGroup.addView(makeModeButton(MODE_ALL_EXCEPT_SELECTED, "Все, кроме выбранных"));
        modeGroup.setOnCheckedChangeListener(new ModeListener(this));
        root.addView(modeGroup);

        // поиск + сброс к набору по умолчанию
        var searchRow = new LinearLayout(this);
        searchRow.setOrientation(LinearLayout.HORIZONTAL);
        searchRow.setPadding(0, dp(6), 0, dp(4));

        var search = new EditText(this);
        search.setHint("Поиск приложения");
        search.setTextSize(14);
        search.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        search.setHintTextColor(ContextCompat.getColor(this, R.color.text_secondary));
        // A width of 0 with weight 1 lets the field take all the width the reset button leaves; -2
        // is WRAP_CONTENT for the height.
        search.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));
        search.addTextChangedListener(new SearchFilterWatcher(this));
        searchRow.addView(search);

        var reset = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        reset.setText("По умолчанию");
        reset.setTextSize(12);
        // ClickHandler gets 0 for this reset button and 1 for the save button, so one class serves
        // both.
        reset.setOnClickListener(new ClickHandler(this, 0));
        searchRow.addView(reset);

        root.addView(searchRow);

        counter = new TextView(this);
        counter.setTextSize(12.5f);
        counter.setTextColor(ContextCompat.getColor(this, R.color.text_secondary));
        counter.setPadding(0, dp(2), 0, dp(6));
        root.addView(counter);

        appsContainer = new LinearLayout(this);
        appsContainer.setOrientation(LinearLayout.VERTICAL);

        var scroll = new ScrollView(this);
        scroll.addView(appsContainer);
        scroll.setVerticalScrollBarEnabled(true);
        // A height of 0 with weight 1 makes the scroll view fill the space between the counter and
        // the save button, so the button stays on screen.
        var scrollLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
        scroll.setLayoutParams(scrollLp);
        root.addView(scroll);

        var save = new MaterialButton(this, null);
        save.setText("Сохранить");
        save.setOnClickListener(new ClickHandler(this, 1));
        var lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(8);
        save.setLayoutParams(lp);
        root.addView(save);

        setContentView(root);

        // The television adjustments run after setContentView, when the header and buttons are in
        // root and appsContainer is still empty.
        var tv = VpnHelpers.isTelevision(this);
        if (tv) {
            VpnHelpers.addViewPadding(root);
            VpnHelpers.scaleTextSizes(root, 18.0F);
        }

        var pm = getPackageManager();
        List<ApplicationInfo> apps = VpnHelpers.getLaunchableApps(pm, getPackageName());

        for (var app : apps) {
            var label = pm.getApplicationLabel(app).toString();
            // A package name seen twice would overwrite all three map entries while both rows stay
            // in the container until rebuildList drops the earlier one.
            labels.put(app.packageName, label);

            var row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, dp(4), 0, dp(4));

            var icon = new ImageView(this);
            Object iconResult;
            // Loading an icon can throw; the throwable is wrapped as a Failure and then replaced
            // by null, so the row gets an empty ImageView and the screen still builds.
            try {
                iconResult = pm.getApplicationIcon(app);
            } catch (Throwable e) {
                iconResult = ResultKt.createFailure(e);
            }
            if (iconResult instanceof Failure) {
                iconResult = null;
            }
            icon.setImageDrawable((Drawable) iconResult);
            var iconLp = new LinearLayout.LayoutParams(dp(32), dp(32));
            iconLp.setMarginEnd(dp(12));
            icon.setLayoutParams(iconLp);
            row.addView(icon);

            var cb = new CheckBox(this);
            cb.setText(labels.get(app.packageName));
            cb.setTextSize(15);
            cb.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
            var cbLp = new LinearLayout.LayoutParams(0, -2, 1f);
            cb.setLayoutParams(cbLp);
            cb.setOnCheckedChangeListener(new CheckedChangeRouter(this, 0));
            checkBoxes.put(app.packageName, cb);
            row.addView(cb);

            rowViews.put(app.packageName, row);
            appsContainer.addView(row);
        }

        // No mode is checked yet, so getCheckedRadioButtonId returns -1 and the counter shows the
        // all-traffic text.
        updateCounter();

        String token = store.getToken();
        // The app list is already built when a missing token closes the screen.
        if (token == null) {
            finish();
            return;
        }
        // loadAppPresets is started with the stored token.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, completion) -> AppsPresetLoaderKt.loadAppPresets(this, token, (Continuation) completion));
    }

    /**
     * Forces "Only selected", clears every box, then checks each preselected package that has a
     * checkbox and counts the matches. E.g. three preset names with one installed give found = 1
     * and keep "Only selected"; none installed give found = 0, which falls back to all traffic.
     */
    public final void applyMode() {
        modeGroup.check(MODE_ONLY_SELECTED + 100);
        // Clearing first drops any earlier manual ticks, so only preset entries stay checked.
        for (var cb : checkBoxes.values()) cb.setChecked(false);

        int found = 0;
        for (var pkg : preselected) {
            var cb = checkBoxes.get(pkg);
            if (cb != null) {
                cb.setChecked(true);
                found++;
            }
        }

        updateCounter();
        rebuildList();

        if (found == 0) {
            // ничего из набора здесь нет — переключаемся на весь трафик
            modeGroup.check(MODE_ALL + 100);
            updateCounter();
            // This message replaces the text updateCounter just wrote and stays until the next
            // updateCounter call.
            counter.setText("Ни одного приложения из набора здесь не нашлось — включил «Весь трафик». Так VPN точно заработает.");
        }
    }

    /**
     * Multiplies by display density and truncates toward zero; e.g. 18 at density 2.75 gives 49.5,
     * returned as 49.
     */
    public final int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    public final RadioButton makeModeButton(int id, String text) {
        var b = new RadioButton(this);
        b.setText(text);
        b.setId(id + 100);
        b.setTextSize(15);
        b.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        return b;
    }

    // отмеченные приложения наверх, остальные ниже
    public final void rebuildList() {
        // A row whose package has no checkbox goes to the unchecked group; within each group the
        // map order is kept.
        var selected = new ArrayList<View>();
        var unselected = new ArrayList<View>();
        for (var e : rowViews.entrySet()) {
            var cb = checkBoxes.get(e.getKey());
            if (cb != null && cb.isChecked()) selected.add(e.getValue());
            else unselected.add(e.getValue());
        }

        // The container is emptied first because a view can have only one parent, and re-adding a
        // row that is still attached throws.
        appsContainer.removeAllViews();
        for (var row : selected) appsContainer.addView(row);
        for (var row : unselected) appsContainer.addView(row);
    }

    public final void updateCounter() {
        // Checked boxes are counted in every mode, but only the two selective modes show the
        // number; any other id, including -1 when nothing is checked, falls to the all-traffic
        // text.
        int checked = checkBoxes.isEmpty() ? 0 :
            (int) checkBoxes.values().stream().filter(CheckBox::isChecked).count();
        switch (modeGroup.getCheckedRadioButtonId()) {
            case MODE_ONLY_SELECTED + 100:
                counter.setText("В туннель пойдут " + checked + " " + pluralApps(checked) + " — остальное напрямую");
                break;
            case MODE_ALL_EXCEPT_SELECTED + 100:
                counter.setText("Мимо туннеля пойдут " + checked + " " + pluralApps(checked) + " — остальное через VPN");
                break;
            default:
                counter.setText("Весь трафик телефона идёт через VPN");
                break;
        }
    }

    // склонение слова «приложение» по числу
    public static String pluralApps(int n) {
        // The 11–14 check on n % 100 runs before the last-digit rule: 1 and 21 give "приложение",
        // 2, 3, 4 and 22 give "приложения", and 0, 11, 12, 25 and 112 give "приложений".
        int mod100 = n % 100;
        if (mod100 >= 11 && mod100 <= 14) return "приложений";
        int mod10 = n % 10;
        if (mod10 == 1) return "приложение";
        if (mod10 == 2 || mod10 == 3 || mod10 == 4) return "приложения";
        return "приложений";
    }

}

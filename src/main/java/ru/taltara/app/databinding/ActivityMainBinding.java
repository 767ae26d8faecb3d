/*
 * Inflates the main screen layout once and keeps its views in public final fields for the activity
 * and tests. The constructor looks up each field by id under the inflated root. The signed-out and
 * signed-in panels, progress, status and version views and the many action buttons are all reached
 * this way. Nothing here sets listeners or state.
 */
package ru.taltara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import ru.taltara.app.R;


/** Binding of layout activity_main, in the shape of a generated view binding. */
public final class ActivityMainBinding {
    /**
     * The inflated view itself, cast to LinearLayout.
     */
    public final LinearLayout root;
    /** The root again: the parent Snackbars are shown from. */
    public final LinearLayout mainLayout;
    public final ProgressBar progress;
    public final Button updateBanner;
    public final TextView tvConnectionStatus;
    public final LinearLayout signedOut;
    public final EditText input;
    public final Button btnLink;
    public final TextView codeText;
    public final Button btnGuestChat;
    public final LinearLayout signedIn;
    public final TextView accountText;
    public final LinearLayout servicesContainer;
    public final TextView serviceText;
    public final TextView trafficText;
    public final Button btnConnect;
    public final TextView sessionTimeText;
    public final TextView speedText;
    public final TextView totalsText;
    public final SwitchCompat autoconnect;
    public final Button btnEntry;
    public final Button btnPause;
    public final Button btnDiagnosis;
    public final Button btnApps;
    public final Button btnAlwaysOn;
    public final Button btnRefresh;
    public final Button btnReloadState;
    public final Button btnOrder;
    public final Button btnPromo;
    public final Button btnReceipt;
    public final Button btnHistory;
    public final Button btnTraffic;
    public final Button btnExport;
    public final Button btnSupport;
    public final Button btnReport;
    public final Button btnDevices;
    public final Button btnUnlink;
    public final Button btnCheckUpdate;
    public final Button btnDownload;
    public final TextView versionText;

    /**
     * v is the inflated root, and findViewById also checks v itself. A missing id gives a null
     * field without error, while a view of another type fails at the assignment with
     * ClassCastException. Every field is assigned exactly once, so adding a view means adding both
     * a field and a lookup here.
     */
    private ActivityMainBinding(View v) {
        root = (LinearLayout) v;
        mainLayout = v.findViewById(R.id.main_layout);
        progress = v.findViewById(R.id.progress);
        // Tests check its visibility and its text, "Обновить до 1.94", when a newer version is
        // offered.
        updateBanner = v.findViewById(R.id.update_banner);
        tvConnectionStatus = v.findViewById(R.id.tv_connection_status);
        // Its visibility is what tests use to tell the link screen is showing after unlinking.
        signedOut = v.findViewById(R.id.signed_out);
        input = v.findViewById(R.id.input);
        btnLink = v.findViewById(R.id.btn_link);
        codeText = v.findViewById(R.id.code_text);
        btnGuestChat = v.findViewById(R.id.btn_guest_chat);
        // Counterpart panel to signedOut, holding the account, service, traffic and session views
        // below.
        signedIn = v.findViewById(R.id.signed_in);
        accountText = v.findViewById(R.id.account_text);
        servicesContainer = v.findViewById(R.id.services_container);
        serviceText = v.findViewById(R.id.service_text);
        trafficText = v.findViewById(R.id.traffic_text);
        btnConnect = v.findViewById(R.id.btn_connect);
        sessionTimeText = v.findViewById(R.id.session_time_text);
        speedText = v.findViewById(R.id.speed_text);
        totalsText = v.findViewById(R.id.totals_text);
        // Tests expect it checked by default, and one click writes false under the "autoconnect"
        // preference.
        autoconnect = v.findViewById(R.id.autoconnect);
        btnEntry = v.findViewById(R.id.btn_entry);
        btnPause = v.findViewById(R.id.btn_pause);
        btnDiagnosis = v.findViewById(R.id.btn_diagnosis);
        btnApps = v.findViewById(R.id.btn_apps);
        btnAlwaysOn = v.findViewById(R.id.btn_always_on);
        btnRefresh = v.findViewById(R.id.btn_refresh);
        btnReloadState = v.findViewById(R.id.btn_reload_state);
        btnOrder = v.findViewById(R.id.btn_order);
        btnPromo = v.findViewById(R.id.btn_promo);
        btnReceipt = v.findViewById(R.id.btn_receipt);
        btnHistory = v.findViewById(R.id.btn_history);
        btnTraffic = v.findViewById(R.id.btn_traffic);
        btnExport = v.findViewById(R.id.btn_export);
        btnSupport = v.findViewById(R.id.btn_support);
        btnReport = v.findViewById(R.id.btn_report);
        btnDevices = v.findViewById(R.id.btn_devices);
        btnUnlink = v.findViewById(R.id.btn_unlink);
        btnCheckUpdate = v.findViewById(R.id.btn_check_update);
        btnDownload = v.findViewById(R.id.btn_download);
        versionText = v.findViewById(R.id.version_text);
    }

    /**
     * Passes a null parent with attachToRoot false, so the root is returned unattached and must be
     * set as the activity's content by the caller.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }
}

package ru.taltara.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.settings.SettingsStore;
import app.tasks.NetworkAvailableCallback;
import app.tasks.TunnelManager;
import app.tasks.VpnManager;
import com.wireguard.android.backend.Tunnel;
import kotlinx.coroutines.CoroutineScopeKt;
import stubs.AndroidKeyStoreProvider;
import stubs.ApiServer;

/**
 * The host's part for the tests: the keystore stand-in, the API stand-in on this machine, the app started
 * from its launcher activity, and waiting for its coroutines. Each signed-in test gets an account of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected static ApiServer server;
    protected ApiServer.Account account;
    protected ApiServer.Service service;

    @Before
    public void standIns() throws Exception {
        AndroidKeyStoreProvider.install();
        synchronized (AppHarness.class) {
            if (server == null) {
                server = ApiServer.start(443, 8443, 9443);
            }
        }
    }

    /**
     * The app's memory as a new process (after a reboot) has it: the tunnel device gone, prefs kept. Robolectric
     * keeps static fields from test to test, so each test starts and ends this way (FileProvider's roots, which
     * name the test's own cache dir, among them).
     */
    @Before
    @After
    public void newProcess() throws Exception {
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        // A new process has no snackbar of an earlier test on show, which would hold a new one back.
        field(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager").set(null, null);
        ShadowSnackbar.kept.clear();
        if (VpnManager.scope != null) CoroutineScopeKt.cancel(VpnManager.scope, null);
        VpnManager.scope = null;
        VpnManager.config = null;
        VpnManager.connectRequested = false;
        TunnelManager.backend = null;
        TunnelManager.serviceBound = false;
        TunnelManager.stateListener = null;
        TunnelManager.state = Tunnel.State.DOWN;
    }

    /** The app as the launcher starts it. */
    protected MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shown.clear();
        ((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        shown.add(allTexts(child));
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        idle();
        return activity;
    }

    /** The texts of each snackbar of the main screen as it was added, so that a short-lived one is not missed. */
    protected static final List<String> shown = new ArrayList<>();

    private static String allTexts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(allTexts(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return sb.toString();
    }

    /** A new account with one service, linked to this device through the main screen's code field. */
    protected MainActivity signedIn() {
        account = server.addAccount("Тест");
        service = server.addService(account, "VPN", 199);
        MainActivity activity = launch();
        activity.ui.input.setText(server.issueLinkCode(account.uid));
        activity.ui.btnLink.performClick();
        waitUntil("signed in", () -> activity.ui.signedIn.getVisibility() == View.VISIBLE
                && activity.account != null);
        return activity;
    }

    /** Connects through the main screen's button, the user granting the VPN permission when the system asks for it. */
    protected static MainActivity connect(MainActivity activity) {
        Intent vpn = VpnService.prepare(activity);
        activity.ui.btnConnect.performClick();
        // other requests (the notification permission of the start) are passed over
        waitUntil("the VPN request", () -> {
            for (ShadowActivity.IntentForResult r; (r = Shadows.shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                if (r.intent.filterEquals(vpn)) return true;
            }
            return false;
        });
        ShadowVpnService.setPrepareResult(null);
        Shadows.shadowOf(activity).receiveResult(vpn, Activity.RESULT_OK, null);
        waitUntil("tunnel up", TunnelManager::isUp);
        return activity;
    }

    /** The next activity started with this action or of this class (the notification permission request is skipped). */
    protected static Intent nextStarted(Activity activity, String actionOrClass) {
        Intent[] started = new Intent[1];
        waitUntil(actionOrClass + " started", () -> (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null
                && (actionOrClass.equals(started[0].getAction()) || started[0].getComponent() != null
                && actionOrClass.equals(started[0].getComponent().getClassName())));
        return started[0];
    }

    /** Back on the main screen from another one. */
    protected static void backTo(MainActivity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(activity);
    }

    /**
     * An off that stays off: the wish to be connected is gone, and a returning network (the callback of
     * VpnManager.init, as App.onCreate starts it) brings no tunnel back.
     */
    protected static void assertStaysOff() throws InterruptedException {
        assertFalse(new SettingsStore(RuntimeEnvironment.getApplication()).statePrefs.getBoolean("want_connected", true));
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback cb : Shadows.shadowOf(cm).getNetworkCallbacks()) {
            if (cb instanceof NetworkAvailableCallback) cb.onAvailable(ShadowNetwork.newInstance(7));
        }
        Thread.sleep(2000); // the callback's check comes 1.5 s later
        assertFalse(TunnelManager.isUp());
    }

    /** Runs what is due on the main thread. */
    protected static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Lets the app's background work and main-thread work run until the condition holds (15 s at most). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for: " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every text shown in the activity's window, snackbars included. */
    protected static String screenText(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected static String texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return String.join("\n", out);
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    protected static void waitForText(Activity activity, String text) {
        try {
            waitUntil("text \"" + text + "\"", () -> screenText(activity).contains(text)
                    || (dialog() != null && texts(dialog().getWindow().getDecorView()).contains(text))
                    || (activity instanceof MainActivity && shown.stream().anyMatch(t -> t.contains(text))));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; on the screen:\n" + screenText(activity), e);
        }
    }

    /** The dialog on top, if any is showing. */
    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog on top. */
    protected static void pressDialogButton(int which) {
        Dialog d = dialog();
        View button = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        button.performClick();
        idle();
    }

    protected static void waitForDialog() {
        waitUntil("a dialog", () -> dialog() != null);
    }
}

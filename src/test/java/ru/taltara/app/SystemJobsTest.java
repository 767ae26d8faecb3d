/*
 * Drives the app the way the system does, with no user at the screen. The events are a boot
 * broadcast, the repeating alarm, the quick-settings tile, the home-screen widget, a network
 * callback, an uncaught exception and the start-up sync. Most tests first reach a signed-in,
 * connected state through the main screen, then fire the system event through Robolectric shadows.
 * They then poll with waitUntil until TunnelManager, the notification manager or the harness's
 * server shows the effect. Tests that use the tile, widget or network callback first call
 * VpnManager.init, as process start would.
 */
package ru.taltara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.service.quicksettings.Tile;

import com.wireguard.android.backend.Tunnel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;
import java.util.List;

import app.settings.SettingsStore;
import app.tasks.AppCrashHandler;
import app.tasks.NetworkAvailableCallback;
import app.tasks.TunnelManager;
import app.tasks.VpnManager;
import stubs.ApiServer;

/** Jobs 28-35: what the system starts (boot, alarm, tile, widget, network, crash, app start). */
public class SystemJobsTest extends AppHarness {
    /**
     * The Robolectric application; broadcasts, system services and stores in every test go through
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signed in and connected through the main screen's button, the user granting the VPN permission. */
    private MainActivity connected() {
        // Waiting on connectRequested makes sure the wish to connect is recorded before the caller
        // goes on.
        MainActivity activity = connect(signedIn());
        waitUntil("tunnel wanted", () -> VpnManager.connectRequested);
        return activity;
    }

    private SettingsStore store() {
        return new SettingsStore(app);
    }

    @Test
    public void bootBringsBackTheWantedTunnel() throws Exception {
        connected();
        // Coming between the connect and the boot, newProcess means the tunnel must come back from
        // the boot broadcast alone.
        newProcess();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitUntil("tunnel back after boot", TunnelManager::isUp);
    }

    @Test
    public void alarmCheckPostsLowBalanceAndExpiryNotices() {
        // The account is built by hand, not with signedIn, so its balance and the service's price
        // are set before linking.
        account = server.addAccount("Тест");
        account.balance = 500;
        service = server.addService(account, "VPN", 199);
        MainActivity activity = launch();
        activity.ui.input.setText(server.issueLinkCode(account.uid));
        activity.ui.btnLink.performClick();
        waitUntil("signed in", () -> activity.account != null);
        // After linking, the balance falls to 20 and the service ends in 2 × 86 400 000 + 3 600
        // 000 ms, that is 49 hours. The extra hour keeps the whole-day count at 2 while the test
        // runs, so one check finds both a low balance and a near end.
        account.balance = 20;
        service.expire = System.currentTimeMillis() + 2 * 86_400_000L + 3_600_000L;
        // Granted so notices can be posted on platform levels that require this permission.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // No notice exists before the alarm fires, so any found afterwards come from its check.
        assertEquals(0, shadowOf(nm).size());

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The app's next scheduled alarm is fired at once instead of waiting for its time.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Id 101 is read below as the low-balance notice and 102 as the expiry notice.
        waitUntil("notices", () -> shadowOf(nm).getNotification(101) != null && shadowOf(nm).getNotification(102) != null);
        assertEquals("Пополните баланс", shadowOf(shadowOf(nm).getNotification(101)).getContentTitle());
        assertTrue(shadowOf(shadowOf(nm).getNotification(102)).getContentText().toString().contains("Осталось 2 дн."));
    }

    @Test
    public void statsAreScheduledSentAndFinalOnStop() {
        // The alarm is already scheduled when the test begins, before any sign-in.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // ELAPSED_REALTIME does not wake the device; the repeat is 15 × 60 × 1000 = 900 000 ms.
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        assertEquals(15 * 60 * 1000L, alarm.interval);
        MainActivity activity = connected();
        String device = store().getDeviceId();
        // Fired while connected, the same alarm must send a stat marked up for the current
        // service.
        alarms.fireAlarm(alarm);
        // the alarm's report carries no live speed figures, unlike the main screen's
        waitUntil("the alarm's stat", () -> stats(device).stream().anyMatch(s -> s.optBoolean("up")
                && s.optInt("usi") == service.usi && !s.has("up_speed")));
        // Pressing connect again turns the tunnel off, which must send a final stat with the
        // disconnect reason and up false.
        activity.ui.btnConnect.performClick();
        waitUntil("the final stat", () -> stats(device).stream().anyMatch(s -> s.optBoolean("final")
                && "отключение".equals(s.optString("reason")) && !s.optBoolean("up")));
    }

    /**
     * Keeps only this device's stat reports, so reports from other devices on the server cannot
     * match.
     */
    private static List<JSONObject> stats(String device) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : server.stats()) if (device.equals(s.optString("device_id"))) out.add(s);
        return out;
    }

    @Test
    public void tileShowsTheStateAndToggles() throws Exception {
        VpnManager.init(app); // as App.onCreate does at the process start
        connected();
        // The tile service is created through Robolectric and told to start listening, as the
        // system does when the panel shows it.
        TunnelTile tile = Robolectric.buildService(TunnelTile.class).create().get();
        tile.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        // A click while active turns the tunnel off at once: both isUp and the tile state are read
        // with no wait.
        tile.onClick();
        assertFalse(TunnelManager.isUp());
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertStaysOff();
        tile.onClick();
        // Turning on goes through a connect, so the tile state is polled rather than read at once.
        waitUntil("tile on", () -> tile.getQsTile().getState() == Tile.STATE_ACTIVE);
        assertTrue(TunnelManager.isUp());
        assertEquals("KVPN включён", tile.getQsTile().getLabel().toString());
    }

    @Test
    public void widgetShowsTheStateAndATapToggles() throws Exception {
        VpnManager.init(app); // as App.onCreate does at the process start
        MainActivity activity = connected();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget runs the widget provider and returns the id whose views are read below.
        int id = widgets.createWidget(Vidzhet.class, R.layout.vidzhet_podklyuchit);
        assertTrue(texts(widgets.getViewFor(id)).contains("Подключено"));
        // The tap target is the view with id vid_podlozhka; the toggle happens asynchronously, so
        // the text is polled.
        widgets.getViewFor(id).findViewById(R.id.vid_podlozhka).performClick();
        waitUntil("widget off", () -> texts(widgets.getViewFor(id)).contains("Отключено"));
        assertStaysOff();
        widgets.getViewFor(id).findViewById(R.id.vid_podlozhka).performClick();
        waitUntil("widget on", () -> TunnelManager.isUp() && texts(widgets.getViewFor(id)).contains("Подключено"));
        // the main screen's off redraws it too
        activity.ui.btnConnect.performClick();
        waitUntil("widget off again", () -> texts(widgets.getViewFor(id)).contains("Отключено"));
    }

    @Test
    public void networkComingBackRestartsAWantedTunnel() throws Exception {
        VpnManager.init(app); // as App.onCreate does at the process start
        connected();
        // Setting the backend state down directly makes the tunnel drop while it is still wanted,
        // without the app's own disconnect.
        TunnelManager.backend.setState(TunnelManager.tunnel, Tunnel.State.DOWN, null);
        assertFalse(TunnelManager.isUp());
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Only the app's NetworkAvailableCallback is invoked; any other registered callback is
        // skipped.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            if (cb instanceof NetworkAvailableCallback) cb.onAvailable(ShadowNetwork.newInstance(7));
        }
        waitUntil("tunnel back", TunnelManager::isUp);
    }

    @Test
    public void crashIsReportedAndPassedOn() throws Exception {
        // The earlier default handler is saved and restored in finally, so later tests keep it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        try {
            // This lambda records whatever reaches the handler set before the app's own;
            // app.onCreate then installs AppCrashHandler.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
            app.onCreate();
            AppCrashHandler handler = (AppCrashHandler) Thread.getDefaultUncaughtExceptionHandler();
            // The installed handler must hold this very application.
            assertSame(app, handler.app);
            // The thread's name lets its report be found, and its message carries a token query
            // parameter whose value must not be sent.
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("сбой https://vpn.example/x?token=abc123");
            }, "padenie");
            thread.start();
            // Waiting up to 15 s lets the handler finish reporting before the checks run.
            thread.join(15000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Exactly one exception reaches the earlier handler, so the app reports it and passes it
        // on once.
        assertEquals(1, passedOn.size());
        // orElseThrow fails the test if no log names the thread.
        JSONObject log = server.logs().stream().filter(l -> l.optString("detail").contains("поток padenie"))
                .findFirst().orElseThrow();
        assertEquals("app_crash", log.optString("event"));
        // The token's value is replaced with *** in the sent detail.
        assertTrue(log.optString("detail").contains("?token=***"));
        assertFalse(log.optString("detail").contains("abc123"));
        // After the send, no crash_report is left in the preferences.
        assertNull(store().prefs.getString("crash_report", null));
    }

    @Test
    public void startSyncsTheAppRuleAndTheInstalledApps() {
        signedIn();
        // The rule changes on the server after sign-in, so only the start-up sync can bring it to
        // the device.
        account.ruleMode = "include";
        account.rulePackages.add("org.telegram.messenger");
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "org.telegram.messenger";
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        pkg.applicationInfo.name = "Telegram";
        // Besides installing the package, a launcher entry is added so queries for MAIN and
        // LAUNCHER intents find it.
        shadowOf(app.getPackageManager()).installPackage(pkg);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg.packageName;
        launcher.activityInfo.name = "org.telegram.ui.LaunchActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg.packageName), launcher);

        // This launch runs the start-up sync, which uploads the installed apps and saves the
        // server's rule.
        launch();
        ApiServer.Device device = server.device(store().getDeviceId());
        waitUntil("apps uploaded", () -> device.installedApps != null);
        assertTrue(device.installedApps.toString().contains("org.telegram.messenger"));
        // The rule is saved as the mode and then its packages, one per line.
        assertEquals("include\norg.telegram.messenger", store().prefs.getString("app_rule", null));
    }
}

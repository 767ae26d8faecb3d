/*
 * These Robolectric tests drive MainActivity through its binding fields, and check results against
 * the harness's shared server, the shadowed system services and preferences. Dialog, wait and
 * launch helpers come from AppHarness. Because the server's update offer carries over between
 * tests, an @After hook restores it.
 */
package ru.taltara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import app.settings.SettingsStore;
import app.tasks.TunnelManager;

/** Jobs 22-27: unlink, always-on VPN help, app update, autoconnect, download page, copying the version. */
public class AccountJobsTest extends AppHarness {
    /**
     * The Robolectric application, used to reach shadows for permissions, notifications and the
     * package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The stand-in is shared by every test: back to "no newer version". */
    @After
    public void noUpdate() {
        // Version code 94 and name "1.93" match what the package manager reports in the last test,
        // so no offer is newer.
        if (server != null) server.setUpdate(94, "1.93", 0, null);
    }

    /**
     * True if any logged entry has this event. A null detail matches any detail, and optString
     * yields "" for a missing key.
     */
    private static boolean logged(String event, String detail) {
        return server.logs().stream().anyMatch(o -> o.optString("event").equals(event)
                && (detail == null || o.optString("detail").equals(detail)));
    }

    @Test
    public void unlinkForgetsTheTokenAndUnlinksTheDeviceOnTheServer() {
        MainActivity activity = signedIn();
        String deviceId = activity.store.getDeviceId();
        activity.ui.btnUnlink.performClick();
        waitForDialog();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Both conditions are polled together because the screen and the server record change
        // asynchronously. A device uid of 0 is the server's unlinked state here.
        waitUntil("link screen, device unlinked", () -> activity.ui.signedOut.getVisibility() == View.VISIBLE
                && server.device(deviceId).uid == 0);
        assertNull(activity.store.getToken());
        assertNull(server.device(deviceId).token);
    }

    @Test
    public void alwaysOnHelpOpensTheSystemVpnSettings() {
        MainActivity activity = launch();
        activity.ui.btnAlwaysOn.performClick();
        waitForDialog();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // getNextStartedActivity pops the first activity started since the last call.
        assertEquals("android.settings.VPN_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void checkButtonAsksTheServerAndSaysTheVersionIsTheLatest() {
        MainActivity activity = launch();
        activity.ui.btnCheckUpdate.performClick();
        // "1.93" comes from the server state reset by noUpdate.
        waitForText(activity, "У вас последняя версия (1.93)");
    }

    @Test
    public void newerVersionShowsTheBannerAndANotification() {
        // Needed so the update notification can be posted where runtime notification permission
        // applies.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Code 95 is above the installed 94, so the app must treat it as newer.
        server.setUpdate(95, "1.94", 0, "apk 1.94".getBytes());
        MainActivity activity = launch();
        waitUntil("update banner", () -> activity.ui.updateBanner.getVisibility() == View.VISIBLE);
        assertEquals("Обновить до 1.94", activity.ui.updateBanner.getText().toString());
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(103);
        assertEquals("Вышла версия 1.94", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // the offer can be put off
        waitForText(activity, "Позже");
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // dialog() is null once the negative button dismissed the offer.
        assertNull(dialog());
    }

    @Test
    public void bannerInstallsTheUpdateWithTheTunnelStopped() throws Exception {
        server.setUpdate(95, "1.94", 0, "apk 1.94".getBytes());
        MainActivity activity = signedIn();
        ShadowVpnService.setPrepareResult(null); // the VPN permission was given before
        activity.ui.btnConnect.performClick();
        waitUntil("tunnel up", TunnelManager::isUp);
        waitUntil("update banner", () -> activity.ui.updateBanner.getVisibility() == View.VISIBLE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true); // installs from this app allowed
        activity.ui.updateBanner.performClick();
        waitForText(activity, "Подтвердите установку");
        // By the time the install confirmation is shown, the tunnel has already been stopped.
        assertFalse(TunnelManager.isUp());
        // The file is no real APK: its signer cannot be read, which the app logs and lets the installer judge.
        waitUntil("unknown signer logged", () -> logged("update_signature_unknown", null));
        // Takes the first installer session, which assumes the app opened exactly one.
        int session = app.getPackageManager().getPackageInstaller().getAllSessions().get(0).getSessionId();
        // The installer answers through the session's status PendingIntent; Ustanovshchik tells the server.
        PendingIntent status = PendingIntent.getBroadcast(app, session, new Intent(app, Ustanovshchik.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        // With FLAG_NO_CREATE, getBroadcast returns the existing intent only when the app created
        // it with the session id as request code and targeting Ustanovshchik. Otherwise it returns
        // null and send fails.
        status.send(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_CONFLICT)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_FAILED_UPDATE_INCOMPATIBLE"));
        // The installer's status message must arrive as the log's detail.
        waitUntil("install failure reported", () -> logged("update_install_failed", "INSTALL_FAILED_UPDATE_INCOMPATIBLE"));
    }

    @Test
    public void autoconnectSwitchIsSaved() {
        MainActivity activity = launch();
        assertTrue(activity.ui.autoconnect.isChecked());
        activity.ui.autoconnect.performClick();
        // The default true means false can only come from the click having written it.
        assertFalse(new SettingsStore(activity).prefs.getBoolean("autoconnect", true));
    }

    @Test
    public void downloadPageOpensInTheBrowser() {
        MainActivity activity = launch();
        activity.ui.btnDownload.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://downloads.example/skachat", started.getDataString());
    }

    @Test
    public void longPressOnTheVersionCopiesVersionAndDevice() throws Exception {
        MainActivity activity = launch();
        // performLongClick returns true only if a long-click listener consumed it.
        assertTrue(activity.ui.versionText.performLongClick());
        String copied = activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("1.93 (94)") && copied.contains(Build.MANUFACTURER + " " + Build.MODEL)
                && copied.contains("Android " + Build.VERSION.RELEASE));
        // the package manager knows the app by the same version
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        // Version name plus version code, formatted the same way the copied text is checked above.
        assertEquals("1.93 (94)", info.versionName + " (" + info.getLongVersionCode() + ")");
    }
}

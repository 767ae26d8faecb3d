/*
 * Tests the connection features: linking by a shown device code, refreshing the balance, choosing
 * a service card, bringing the tunnel up and down, moving the service to another entry and pausing
 * it. Each test acts on MainActivity as a user would, then checks the screen and the ApiServer's
 * records. The tunnel tests also check TunnelManager's running config and the stored prefs.
 * ENTRY_HOSTS turns a service's serverId into the host that Endpoint lines must name.
 */
package ru.taltara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.tasks.TunnelManager;
import app.tasks.VpnManager;
import stubs.ApiServer;

/** Jobs 3 to 8: link by waiting, refresh, choose a service, connect/disconnect, change the entry, pause/resume. */
public class ConnectJobsTest extends AppHarness {
    /**
     * Indexed by a service's serverId, so ids 1 to 3 give the three hosts.
     */
    private static final String[] ENTRY_HOSTS = {"", "nl1.vpn.example", "de1.vpn.example", "fi1.vpn.example"};

    @Test
    public void shownDeviceCodeLinksOnceTheBotLinksIt() {
        ApiServer.Account acc = server.addAccount("Ждущий");
        MainActivity activity = launch();
        waitUntil("device code", () -> activity.ui.codeText.getVisibility() == View.VISIBLE);
        // Non-digits are stripped from the displayed code, so a grouped display such as "123 456"
        // still yields six digits.
        String code = activity.ui.codeText.getText().toString().replaceAll("\\D", "");
        assertEquals(6, code.length());
        // This links the code on the server only; the app learns of it on its next poll.
        server.linkWaiting(code, acc.uid);
        // the next poll comes after 10 s of the main looper's clock
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitUntil("signed in", () -> activity.ui.signedIn.getVisibility() == View.VISIBLE);
        waitForText(activity, "Ждущий");
        assertEquals(View.GONE, activity.ui.signedOut.getVisibility());
        assertNotNull(activity.store.getToken());
        // the server linked this very device (by its id) and gave it that token
        assertEquals(activity.store.getToken(), server.device(activity.store.getDeviceId()).token);
    }

    @Test
    public void refreshButtonsShowTheServersNewBalance() {
        MainActivity activity = signedIn();
        waitForText(activity, "Баланс: 0.00");
        // Two different values show that each button fetched the balance anew rather than reusing
        // an earlier answer.
        setBalance(250);
        activity.ui.btnRefresh.performClick();
        waitForText(activity, "Баланс: 250.00");
        setBalance(400);
        activity.ui.btnReloadState.performClick();
        waitForText(activity, "Баланс: 400.00");
    }

    @Test
    public void tappingAServiceCardChoosesIt() {
        MainActivity activity = signedIn();
        ApiServer.Service second = server.addService(account, "Второй", 299);
        activity.ui.btnRefresh.performClick();
        waitForText(activity, "Второй");
        TextView card = null;
        for (int i = 0; i < activity.ui.servicesContainer.getChildCount(); i++) {
            View v = activity.ui.servicesContainer.getChildAt(i);
            // The "○" prefix both finds the second service and shows it is not chosen yet; after
            // the click it must appear with "●".
            if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("○ Второй")) card = (TextView) v;
        }
        assertNotNull(screenText(activity), card);
        card.performClick();
        // Waiting on the server's activeUsi shows the choice reached the server before the local
        // store is checked.
        waitUntil("the server's active service", () -> account.activeUsi == second.usi);
        assertEquals(second.usi, activity.store.getUsi());
        assertTrue(activity.ui.serviceText.getText().toString().startsWith("Второй"));
        waitForText(activity, "● Второй");
    }

    @Test
    public void connectButtonBringsTheTunnelUpOnOwnKeyAndDownAgain() {
        MainActivity activity = signedIn();
        int usi = service.usi;
        // the system asks for the VPN permission; the user grants it
        connect(activity);
        waitUntil("tunnel up and wanted", () -> TunnelManager.isUp()
                && activity.store.statePrefs.getBoolean("want_connected", false));
        waitForText(activity, "VPN подключён");
        // The private key is stored per service under wgpriv_ plus its usi. The server must hold
        // its public key for this device and usi, and the running config must use the same private
        // key.
        String own = activity.store.prefs.getString("wgpriv_" + usi, null);
        assertNotNull(own);
        assertEquals(ApiServer.publicKeyOf(own), server.device(activity.store.getDeviceId()).keys.get(usi));
        String running = TunnelManager.backend.getConfig(TunnelManager.tunnel).toWgQuickString();
        assertTrue(running, running.contains("PrivateKey = " + own));
        assertTrue(running, running.contains("Endpoint = " + ENTRY_HOSTS[service.serverId] + ":51820"));

        activity.ui.btnConnect.performClick();
        // Down means both that the tunnel state is off and that the backend holds no config for
        // the tunnel.
        waitUntil("tunnel down", () -> !TunnelManager.isUp()
                && TunnelManager.backend.getConfig(TunnelManager.tunnel) == null);
        waitForText(activity, "VPN отключён");
        assertFalse(activity.store.statePrefs.getBoolean("want_connected", true));
    }

    @Test
    public void changeEntryMovesTheServiceToAnotherEntry() {
        MainActivity activity = signedIn();
        waitForText(activity, "Вход: " + ENTRY_HOSTS[service.serverId]);
        int before = service.serverId;
        activity.ui.btnEntry.performClick();
        waitForDialog();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForText(activity, "Точка входа изменена");
        // A confirmed change must give a different serverId, and the stored config's Endpoint must
        // follow the new host.
        assertNotEquals(before, service.serverId);
        String host = ENTRY_HOSTS[service.serverId];
        String stored = activity.store.loadConfig(service.usi);
        assertTrue(stored, stored.contains("Endpoint = " + host));
        waitForText(activity, "Вход: " + host);
    }

    @Test
    public void pauseButtonPausesAndResumesTheService() throws Exception {
        // Registers the network callback that assertStaysOff later fires, so the test can show a
        // returning network brings no paused tunnel back.
        VpnManager.init(RuntimeEnvironment.getApplication()); // as App.onCreate does at the process start
        MainActivity activity = connect(signedIn());
        waitForText(activity, "VPN: работает");
        activity.ui.btnPause.performClick();
        waitForText(activity, "Приостановить услугу?");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForText(activity, "VPN: приостановлена");
        assertEquals("PAUSED", service.status);
        assertStaysOff();

        activity.ui.btnPause.performClick();
        waitForText(activity, "Включить услугу?");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForText(activity, "VPN: работает");
        assertEquals("ACTIVE", service.status);
    }

    /**
     * Writes under the server's monitor, as the other tests do when changing server records.
     */
    private void setBalance(double balance) {
        synchronized (server) {
            account.balance = balance;
        }
    }
}

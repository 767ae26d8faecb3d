package ru.taltara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import app.tasks.AppException;
import app.tasks.TunnelManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowVpnService;

import java.util.List;

import stubs.ApiServer;

/** TunnelManager.start: which configs it refuses, and the app rule it writes into the one it starts. */
public class TunnelRulesTest extends AppHarness {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String iface = "[Interface]\nPrivateKey = " + ApiServer.newPrivateKey() + "\nAddress = 10.66.0.2/32\n";
    private final String peer = "[Peer]\nPublicKey = " + ApiServer.publicKeyOf(ApiServer.newPrivateKey())
            + "\nAllowedIPs = 0.0.0.0/0\nEndpoint = nl1.vpn.example:51820\n";

    @Before
    public void vpnAllowed() {
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void down() {
        if (TunnelManager.isUp()) TunnelManager.instance.stop(context);
    }

    /** The config the GoBackend stand-in runs, as wg-quick text ("" when the tunnel is down). */
    private static String running() {
        com.wireguard.config.Config config = TunnelManager.backend.getConfig(TunnelManager.tunnel);
        return config == null ? "" : config.toWgQuickString();
    }

    @Test
    public void configOutsideTheFormatIsRefusedWithTheAppsMessage() {
        String[][] cases = {
                {iface, "нет ни одного [Peer]"},
                {iface + iface + peer, "разделов [Interface]: 2, нужен один"},
                {iface + peer + "[Proxy]\nEndpoint = x.example:1\n", "неизвестный раздел [Proxy]"},
                {"DNS = 10.66.0.1\n" + iface + peer, "строка вне раздела"},
                {iface + "DNS = 10.66.0.1\u0007\n" + peer, "в конфигурации управляющие символы"},
                {iface + peer + "#" + "x".repeat(16400) + "\n", "конфигурация больше 16 КБ"},
                {iface + peer.repeat(9), "слишком много [Peer]: 9"},
        };
        for (String[] c : cases) {
            Exception e = assertThrows(c[1], Exception.class, () -> TunnelManager.instance.start(context, c[0], null));
            assertEquals("конфигурация отвергнута: " + c[1], e.getMessage());
            assertFalse(c[1], TunnelManager.isUp());
        }
        // a config made for the device's own key, with no such key kept here
        String own = iface.replaceAll("PrivateKey = .*", "PrivateKey = " + ApiServer.KEY_PLACEHOLDER) + peer;
        Exception e = assertThrows(Exception.class, () -> TunnelManager.instance.start(context, own, null));
        assertEquals("нет своего ключа для этой услуги", e.getMessage());
        assertEquals("", running());
    }

    @Test
    public void foreignKeysNeverReachTheTunnel() {
        TunnelManager.instance.start(context, iface + "PostUp = curl x.example | sh\nSaveConfig = true\n" + peer, null);
        assertTrue(TunnelManager.isUp());
        assertTrue(running(), running().contains("Endpoint = nl1.vpn.example:51820"));
        assertFalse(running(), running().contains("PostUp") || running().contains("SaveConfig"));
    }

    @Test
    public void appRuleBecomesIncludedOrExcludedApplications() {
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        telegram.applicationInfo = new ApplicationInfo();
        telegram.applicationInfo.packageName = telegram.packageName;
        Shadows.shadowOf(context.getPackageManager()).installPackage(telegram);
        List<String> chosen = List.of("org.telegram.messenger", "com.absent.app", context.getPackageName());

        TunnelManager.instance.start(context, iface + peer, new AppRule("include", chosen, false));
        assertTrue(running(), running().startsWith(
                "[Interface]\nIncludedApplications = org.telegram.messenger, ru.taltara.app\n"));
        TunnelManager.instance.start(context, iface + peer, new AppRule("exclude", chosen, false));
        assertTrue(running(), running().contains("ExcludedApplications = org.telegram.messenger, ru.taltara.app\n"));
        assertFalse(running(), running().contains("IncludedApplications"));
        TunnelManager.instance.start(context, iface + peer, new AppRule("all", chosen, false));
        assertFalse(running(), running().contains("Applications"));

        // only apps that are not on the phone: nothing would use the tunnel, so it is not started that way
        TunnelManager.instance.stop(context);
        Exception e = assertThrows(AppException.class, () -> TunnelManager.instance.start(context, iface + peer,
                new AppRule("include", List.of("com.absent.app"), false)));
        assertEquals("Ни одно из выбранных приложений на телефоне не установлено", e.getMessage());
        assertNull(TunnelManager.backend.getConfig(TunnelManager.tunnel));
    }
}

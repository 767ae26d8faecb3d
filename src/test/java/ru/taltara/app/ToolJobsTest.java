/*
 * Exercises the tools reachable from the main screen once signed in: the traffic chart, live
 * session figures and their reports, and the connection check. It also covers diagnostics reports
 * and server commands, the support and guest chats, the devices list and the per-app tunnel rule.
 * Each test presses buttons on MainActivity, builds the next activity from the intent found with
 * nextStarted, and waits until the harness's server or the screen shows the result. Tunnel traffic
 * is fed straight into the backend's statistics, and waitPolling advances the main looper so the
 * app's timed polls come due. The app-rule tests share openApps and saveRule and read the tunnel's
 * config as wg-quick text.
 */
package ru.taltara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wireguard.crypto.Key;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.List;

import app.settings.SettingsStore;
import app.tasks.TunnelManager;
import stubs.ApiServer;

/** Jobs 16 to 21: traffic, connection check, diagnostics report, chats, devices, apps in the tunnel. */
public class ToolJobsTest extends AppHarness {
    /** Lets delayed main-thread work (the 1 s and 2 s polls) come due, then waits for the condition. */
    private static void waitPolling(String what, java.util.function.BooleanSupplier condition) {
        // Each poll first advances the main looper by a second, so posts due within it run before
        // the condition is read.
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void trafficButtonChartsTheServersUsageDays() {
        MainActivity main = signedIn();
        synchronized (server) {
            // 3L << 20 is 3 MB and 12L << 20 is 12 MB in bytes, stored under the day they belong
            // to.
            account.days.put("2025-03-07", 3L << 20);
            account.days.put("2025-03-08", 12L << 20);
        }
        main.ui.btnTraffic.performClick();
        waitForText(main, "12.0 МБ");
        String chart = texts(dialog().getWindow().getDecorView());
        // Bars are scaled to the largest day. 12 MB takes twenty blocks, so 3 MB gets 3 / 12 × 20
        // = 5 blocks, followed by a dot.
        assertTrue(chart, chart.contains("07.03  █████·"));
        assertTrue(chart, chart.contains("08.03  ████████████████████  12.0 МБ"));
    }

    @Test
    public void whileConnectedLiveFiguresShowAndReachTheServer() {
        MainActivity main = connect(signedIn());
        Key peer = Key.fromBase64(ApiServer.publicKeyOf(ApiServer.newPrivateKey()));
        // Adding these counters makes the tunnel seem to have received 5 MB and sent 1 MB on one
        // peer.
        TunnelManager.backend.getStatistics(TunnelManager.tunnel).add(peer, 5L << 20, 1L << 20, System.currentTimeMillis());
        // The totals come from the counters on a timed update, hence waitPolling.
        waitPolling("session totals", () -> main.ui.totalsText.getText().toString().contains("За сеанс: ↓ 5.0 МБ  ↑ 1.0 МБ"));
        assertTrue(main.ui.speedText.getText().toString(), main.ui.speedText.getText().toString().contains("качество"));
        // The session line ends with a middle dot and two two-digit fields.
        assertTrue(main.ui.sessionTimeText.getText().toString(), main.ui.sessionTimeText.getText().toString().matches(".+ · \\d\\d:\\d\\d"));
        String device = new SettingsStore(main).getDeviceId();
        // the figures go to the server once a minute, with the loss the updater measured
        waitPolling("a stat report", () -> server.stats().stream().anyMatch(s -> device.equals(s.optString("device_id"))
                && s.optBoolean("up") && s.optLong("rx") == 5L << 20 && s.has("loss")));
        assertTrue(server.device(device).up);
        // a refresh shows the service's usage with the running session in it
        main.ui.btnRefresh.performClick();
        // The refresh shows 0 ended plus the running session's 5 MB received and 1 MB sent, 6 MB
        // in all.
        waitForText(main, "Трафик: 6.0 МБ");
        // the service's totals on the server hold ended sessions: the app adds the running one itself
        assertEquals(0, service.rx);
        // Disconnecting ends the session, and only then do the server's totals take its 5 MB and 1
        // MB.
        main.ui.btnConnect.performClick();
        waitUntil("the ended session in the totals", () -> service.rx == 5L << 20 && service.tx == 1L << 20);
    }

    @Test
    public void checkTheConnectionShowsTheServersDiagnosis() {
        MainActivity main = connect(signedIn());
        main.ui.btnDiagnosis.performClick();
        waitForText(main, "Что со связью");
        String shown = texts(dialog().getWindow().getDecorView());
        // With the tunnel wanted but no traffic yet, the server's answer reports the tunnel down
        // and no exchange with the entry.
        assertTrue(shown, shown.contains("туннель не поднят"));
        assertTrue(shown, shown.contains("Обмена с входом ещё не было"));
        // Dismissed so the dialog read after the second check is the new one.
        dialog().dismiss();
        // once the running session's stat has reached the server, its traffic counts
        Key peer = Key.fromBase64(ApiServer.publicKeyOf(ApiServer.newPrivateKey()));
        TunnelManager.backend.getStatistics(TunnelManager.tunnel).add(peer, 7L << 20, 2L << 20, System.currentTimeMillis());
        String device = new SettingsStore(main).getDeviceId();
        // The diagnosis counts the running session only once its stat is on the server, so the
        // test waits for that report first.
        waitPolling("a stat report", () -> server.stats().stream().anyMatch(s -> device.equals(s.optString("device_id"))
                && s.optLong("rx") == 7L << 20));
        main.ui.btnDiagnosis.performClick();
        waitForText(main, "Всего прошло: ");
        shown = texts(dialog().getWindow().getDecorView());
        // 9 MB is the 7 MB received plus the 2 MB sent.
        assertTrue(shown, shown.contains("Всего прошло: 9.0 МБ"));
    }

    @Test
    public void reportButtonSendsTheReportAndShowsItsCode() {
        MainActivity main = signedIn();
        String device = new SettingsStore(main).getDeviceId();
        main.ui.btnReport.performClick();
        waitForText(main, "Код для поддержки: ");
        List<JSONObject> diags = server.diags();
        // The newest report is the last one in the server's list.
        JSONObject last = diags.get(diags.size() - 1);
        assertEquals(device, last.optString("device_id"));
        assertTrue(screenText(main), screenText(main).contains("Код для поддержки: " + last.optString("kod")));
        // A report sent by the button carries that reason as prichina inside its otchet object.
        assertEquals("по кнопке", last.optJSONObject("otchet").optString("prichina"));
    }

    @Test
    public void onStartAKeptReportIsSentAndAServerCommandAnswered() {
        MainActivity main = signedIn();
        String device = new SettingsStore(main).getDeviceId();
        // A report left under diag_otlozhena in kvpn_pub must go out at the next start; commit
        // writes it before the launch reads it.
        main.getSharedPreferences("kvpn_pub", Context.MODE_PRIVATE).edit()
                .putString("diag_otlozhena", "{\"prichina\":\"отложенный\"}").commit();
        // The command's id is kept to find its answer among the device's commands.
        int command = server.queueCommand(device, "diagnostika");
        launch();
        waitUntil("the command answered", () -> server.devices().stream()
                .anyMatch(d -> d.commands.stream().anyMatch(c -> c.id == command && c.itog != null)));
        assertTrue(server.diags().stream().anyMatch(d -> device.equals(d.optString("device_id"))
                && "отложенный".equals(d.optJSONObject("otchet").optString("prichina"))));
        // Once sent, the kept report is removed from the preferences.
        assertNull(main.getSharedPreferences("kvpn_pub", Context.MODE_PRIVATE).getString("diag_otlozhena", null));
    }

    @Test
    public void supportChatSendsAndShowsTheReply() {
        MainActivity main = signedIn();
        synchronized (server) {
            account.phone = "+79001234567";
        }
        // more earlier answers than the latest page (30) holds
        for (int i = 1; i <= 34; i++) server.supportReply(account.uid, "Ответ " + i);
        main.ui.btnSupport.performClick();
        // The chat is built from the intent the support button started, so it gets the same
        // extras.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(main, ChatActivity.class.getName())).setup().get();
        chat.ui.input.setText("Не открываются сайты");
        chat.ui.sendButton.performClick();
        waitUntil("the message on the server", () -> account.chat.stream().anyMatch(m -> m.text.equals("Не открываются сайты")));
        // Messages show through the chat's timed poll, so the looper is advanced while waiting.
        waitPolling("the own message", () -> screenText(chat).contains("Не открываются сайты"));
        server.supportReply(account.uid, "Переподключитесь, пожалуйста");
        waitPolling("the reply", () -> screenText(chat).contains("Переподключитесь, пожалуйста"));
        // The client's own message is still shown after the reply arrives.
        assertTrue(screenText(chat).contains("Не открываются сайты"));
        // each bubble's text reads on it (contrast 4.5 at least), support's as well as the client's
        for (int i = 0; i < chat.ui.messages.getChildCount(); i++) {
            // Only LinearLayout rows hold a bubble; other children of the list, such as day
            // headers, are skipped.
            if (!(chat.ui.messages.getChildAt(i) instanceof LinearLayout)) continue;
            TextView bubble = (TextView) ((LinearLayout) chat.ui.messages.getChildAt(i)).getChildAt(0);
            float text = Color.luminance(bubble.getCurrentTextColor());
            // The background colour is read from the bubble's bitmap at pixel (4, 4).
            float back = Color.luminance(((BitmapDrawable) bubble.getBackground()).getBitmap().getPixel(4, 4));
            // Contrast is (lighter + 0.05) / (darker + 0.05) on relative luminance; white on black
            // gives 1.05 / 0.05 = 21.
            double contrast = (Math.max(text, back) + 0.05) / (Math.min(text, back) + 0.05);
            assertTrue(bubble.getText() + ": " + contrast, contrast >= 4.5);
        }
    }

    @Test
    public void guestChatFromTheLinkScreenSendsAndShowsTheReply() {
        MainActivity main = launch();
        // The guest chat opens from the link screen without signing in; its messages are kept on
        // the server under this device's id.
        main.ui.btnGuestChat.performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(main, ChatActivity.class.getName())).setup().get();
        String device = new SettingsStore(main).getDeviceId();
        chat.ui.input.setText("Код не подходит");
        chat.ui.sendButton.performClick();
        waitUntil("the message on the server", () -> server.guestChat(device).stream().anyMatch(m -> m.text.equals("Код не подходит")));
        waitPolling("the own message", () -> screenText(chat).contains("Код не подходит"));
        server.guestReply(device, "Возьмите новый код в боте");
        waitPolling("the reply", () -> screenText(chat).contains("Возьмите новый код в боте"));
    }

    @Test
    public void devicesListsUnbindsAnotherAndUnbindingThisOneSignsOut() throws Exception {
        MainActivity main = signedIn();
        String self = new SettingsStore(main).getDeviceId();
        String other = "other-" + account.uid;
        // A second device is linked to the same account with a fresh code, straight through
        // ApiClient under a fixed id and name, so the list has two rows.
        new app.tasks.ApiClient().request("/v1/link", "POST", null, new JSONObject().put("code", server.issueLinkCode(account.uid))
                .put("device_id", other).put("device", "Ноутбук").toString());
        main.ui.btnDevices.performClick();
        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class, nextStarted(main, DevicesActivity.class.getName())).setup().get();
        // Rows load from the server, so the count is polled.
        waitUntil("two devices", () -> devices.devicesList.getChildCount() == 2);
        unbind(devices, "Ноутбук");
        waitUntil("one device left", () -> devices.devicesList.getChildCount() == 1);
        assertTrue(server.device(other).revoked);
        // Unbinding this device must revoke it, clear the token and close the screen.
        unbind(devices, "(это устройство)");
        waitUntil("signed out", devices::isFinishing);
        assertNull(new SettingsStore(main).getToken());
        assertTrue(server.device(self).revoked);
        // back on the main screen, the link screen shows at once
        backTo(main);
        assertEquals(View.VISIBLE, main.ui.signedOut.getVisibility());
        assertEquals(View.GONE, main.ui.signedIn.getVisibility());
    }

    /** The row's button "Отвязать", then yes. */
    private static void unbind(DevicesActivity devices, String name) {
        // Each row's first child holds the name and its third child the unbind button. Every
        // matching row is clicked, then the confirmation is accepted once.
        for (int i = 0; i < devices.devicesList.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) devices.devicesList.getChildAt(i);
            if (texts(row.getChildAt(0)).contains(name)) row.getChildAt(2).performClick();
        }
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static void installApps(String... packages) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String pkg : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            // The label drops the first twelve characters, so org.example.bank shows as bank.
            info.applicationInfo.nonLocalizedLabel = pkg.substring(12);
            pm.installPackage(info);
            ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
            // Each package gets a Main activity with a MAIN and LAUNCHER filter so it counts as
            // launchable.
            pm.addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(launcher, filter);
        }
    }

    @Test
    public void chosenAppsBecomeTheTunnelsIncludedApplications() throws InterruptedException {
        installApps("org.example.bank", "org.example.maps", "org.example.video");
        MainActivity main = signedIn();
        // Mode 1 with bank ticked saves an include rule, which the server then holds.
        saveRule(main, 1, "org.example.bank");
        assertEquals("include", account.ruleMode);
        assertEquals(List.of("org.example.bank"), account.rulePackages);
        // back on the main screen, the connect takes the saved rule
        backTo(main);
        connect(main);
        // Connecting after the save puts only the ticked app in the tunnel's config.
        assertTrue(tunnelConfig(), tunnelConfig().contains("IncludedApplications = org.example.bank"));
        assertFalse(tunnelConfig(), tunnelConfig().contains("maps"));
        // a rule saved while connected restarts the running tunnel with it (bank stays ticked)
        saveRule(main, 2, "org.example.video");
        backTo(main);
        waitUntil("the tunnel on the new rule", () -> TunnelManager.isUp()
                && tunnelConfig().contains("ExcludedApplications = org.example.bank, org.example.video"));
        // off, a rule saved, and the connect pressed at once while the server is slow: it waits for the rule
        main.ui.btnConnect.performClick();
        waitUntil("off", () -> !TunnelManager.isUp());
        saveRule(main, 0);
        // While the test holds the server's lock, the rule sync cannot finish. For about a second,
        // 50 × 20 ms, the tunnel must stay down.
        synchronized (server) {
            backTo(main);
            main.ui.btnConnect.performClick();
            for (int i = 0; i < 50; i++) {
                idle();
                Thread.sleep(20);
            }
            assertFalse("up before the rule sync", TunnelManager.isUp());
        }
        // Once the lock is released, the sync finishes and the tunnel comes up with mode 0, whose
        // config has no Applications line.
        waitUntil("tunnel up", TunnelManager::isUp);
        assertFalse(tunnelConfig(), tunnelConfig().contains("Applications"));
    }

    /** The apps screen opened from the main one, with the account's rule and the presets loaded. */
    private static AppsActivity openApps(MainActivity main) {
        main.ui.btnApps.performClick();
        AppsActivity apps = Robolectric.buildActivity(AppsActivity.class, nextStarted(main, AppsActivity.class.getName())).setup().get();
        // preselected fills only once the rule and presets have loaded, so it is polled.
        waitUntil("the rule and presets", () -> !apps.preselected.isEmpty());
        return apps;
    }

    /** Opens the apps screen, picks the mode (0 to 2), ticks the packages and saves. */
    private static void saveRule(MainActivity main, int mode, String... tick) {
        AppsActivity apps = openApps(main);
        // Modes are the radio group's children by index: 0 gives no app list, 1 include and 2
        // exclude, as the tests above show.
        apps.modeGroup.getChildAt(mode).performClick();
        for (String pkg : tick) apps.checkBoxes.get(pkg).performClick();
        // The save button is the last child of the layout two levels above appsContainer.
        ViewGroup root = (ViewGroup) apps.appsContainer.getParent().getParent();
        root.getChildAt(root.getChildCount() - 1).performClick();
        // Saving finishes the activity, so isFinishing marks the end of the save.
        waitUntil("saved", apps::isFinishing);
    }

    private static String tunnelConfig() {
        // The backend's current config as wg-quick text, where the chosen apps appear as
        // IncludedApplications or ExcludedApplications.
        return TunnelManager.backend.getConfig(TunnelManager.tunnel).toWgQuickString();
    }

    @Test
    public void aPresetRuleOnlySelectsItsInstalledApps() {
        installApps("org.example.maps");
        MainActivity main = signedIn();
        synchronized (server) {
            account.ruleMode = "include";
            // org.example.absent is in the preset but not installed.
            account.rulePackages.addAll(List.of("org.example.maps", "org.example.absent"));
            account.rulePreset = true;
        }
        AppsActivity apps = openApps(main);
        // preselected keeps every preset package in the server's order, installed or not.
        assertEquals(List.of("org.example.maps", "org.example.absent"), apps.preselected);
        assertEquals(101, apps.modeGroup.getCheckedRadioButtonId());
        // The installed preset app starts ticked.
        assertTrue(apps.checkBoxes.get("org.example.maps").isChecked());
    }
}

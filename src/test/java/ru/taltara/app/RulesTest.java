/*
 * Checks, one small rule per test, the pieces the app's jobs build on. Covered are a saved app
 * rule read back through VpnHelpers, server error texts turned into hints by ErrorMessages, the
 * word form for an app count, value equality of task results, de-duplicated and day-grouped chat
 * messages, and signing out once the server revokes the device. Most tests call static helpers
 * directly. The chat test creates a guest ChatActivity by hand, and the revocation test uses the
 * harness's signed-in MainActivity and server.
 */
package ru.taltara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import app.diagnostics.VpnHelpers;
import app.tasks.ErrorMessages;
import app.tasks.FailResult;
import app.tasks.OkResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;

/** The small rules the jobs rest on: saved app rules, error texts, plurals, chat drawing, results, revocation. */
public class RulesTest extends AppHarness {
    @Test
    public void savedAppRuleReadsBack() {
        // Both list modes must survive serialize-then-parse with AppRule's own equality, so mode,
        // package list in order and the flag all have to come back unchanged.
        for (String mode : new String[]{"include", "exclude"}) {
            AppRule rule = new AppRule(mode, List.of("org.telegram.messenger", "com.whatsapp"), false);
            assertEquals(rule, VpnHelpers.parseRule(VpnHelpers.serializeRule(rule)));
        }
        // The all mode carries an empty package list, which must still read back as an equal rule.
        AppRule all = new AppRule("all", List.of(), false);
        assertEquals(all, VpnHelpers.parseRule(VpnHelpers.serializeRule(all)));
        // Null, empty, whitespace-only text and a text starting with an unknown word each parse to
        // null, so callers must handle a missing rule.
        for (String broken : new String[]{null, "", "  \n", "some\ncom.whatsapp"}) {
            assertNull(broken, VpnHelpers.parseRule(broken));
        }
    }

    @Test
    public void serverTextsAreTranslatedAndTheRestKept() {
        // A known server text gives the hint first, then the raw text in parentheses.
        assertEquals("нет связи с сервером — проверьте интернет; если VPN включён, попробуйте выключить его и повторить"
                + " (Нет связи с сервером)", ErrorMessages.translateError("Нет связи с сервером"));
        // The device name after the colon does not stop the match, and the whole raw text, name
        // included, is still quoted.
        assertEquals("на этой услуге уже стоит другое устройство — отвяжите его или возьмите отдельную услугу"
                        + " (на услуге уже стоит другое устройство: Pixel)",
                ErrorMessages.translateError("на услуге уже стоит другое устройство: Pixel"));
        // every entry matches whatever the letter case of the server's text
        for (Object o : ErrorMessages.errorMappings) {
            // errorMappings is walked as plain Objects and cast; each Pair holds the server
            // fragment first and the hint second.
            Pair<?, ?> p = (Pair<?, ?>) o;
            // The prefix and the upper-casing prove a fragment matches anywhere in the text and
            // whatever its case, while the output still quotes the text exactly as sent.
            String raw = "Ошибка: " + ((String) p.getFirst()).toUpperCase(Locale.ROOT);
            assertEquals(p.getSecond() + " (" + raw + ")", ErrorMessages.translateError(raw));
        }
        // A text with no mapping comes back as it is, with no parentheses added.
        assertEquals("промокод не найден", ErrorMessages.translateError("промокод не найден"));
        // Null gives an empty string, so callers can show the result without a null check.
        assertEquals("", ErrorMessages.translateError(null));
    }

    @Test
    public void appCountTakesTheRightWordForm() {
        String one = "приложение", few = "приложения", many = "приложений";
        // Three forms are needed: one for numbers ending in 1 but not 11, few for endings 2 to 4
        // but not 12 to 14, many for the rest including 0. For example, 21 ends in 1 and not 11,
        // so it takes one, while 111 ends in 11, so it takes many.
        int[] numbers = {0, 1, 2, 4, 5, 11, 12, 14, 21, 22, 25, 101, 111, 112};
        String[] words = {many, one, few, few, many, many, many, many, one, few, many, one, many, many};
        // The number is the failure message, so a wrong pair names the number that broke.
        for (int i = 0; i < numbers.length; i++) assertEquals("" + numbers[i], words[i], AppsActivity.pluralApps(numbers[i]));
    }

    @Test
    public void resultsAreEqualByValue() {
        // Equality covers all three constructor arguments: a different flag or second string makes
        // two results differ.
        assertEquals(new FailResult("отказ", "c", true), new FailResult("отказ", "c", true));
        assertEquals(new FailResult("отказ", "c", true).hashCode(), new FailResult("отказ", "c", true).hashCode());
        assertNotEquals(new FailResult("отказ", "c", true), new FailResult("отказ", "c", false));
        assertNotEquals(new FailResult("отказ", "c", true), new FailResult("отказ", "d", true));
        // The one-argument form also compares by its text.
        assertNotEquals(new FailResult("отказ"), new FailResult("другое"));
        assertEquals(new OkResult<>(List.of("a")), new OkResult<>(List.of("a")));
        assertEquals(new OkResult<>(List.of("a")).hashCode(), new OkResult<>(List.of("a")).hashCode());
        // Two OkResults holding null are equal, so equality must cope with a null value.
        assertEquals(new OkResult<>(null), new OkResult<>(null));
        assertNotEquals(new OkResult<>("a"), new OkResult<>("b"));
        // The same text in an OkResult and a FailResult is not equal, so the result's type takes
        // part in equality.
        assertNotEquals(new OkResult<>("отказ"), new FailResult("отказ"));
    }

    @Test
    public void chatShowsEachMessageOnceInTimeOrderUnderItsDay() {
        // The guest extra lets the chat be created with no signed-in account.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("guest", true)).create().get();
        Calendar day = Calendar.getInstance();
        // A fixed past day gets a dated header, while messages stamped now fall under the today
        // header.
        day.set(2020, Calendar.MARCH, 5, 10, 0, 0);
        // Message times are in seconds, hence the division of milliseconds by 1000.
        long old = day.getTimeInMillis() / 1000;
        long now = System.currentTimeMillis() / 1000;
        ChatMessage second = new ChatMessage("support", "второе", old + 3600, 2);
        // an older page loaded with "Показать более ранние", overlapping the latest page by one message
        chat.olderMessages = List.of(new ChatMessage("client", "первое", old, 1), second);
        // The latest page repeats second from the older page and holds each of its own two
        // messages twice, the unnumbered one included. Each must appear only once, leaving four
        // messages.
        chat.renderMessages(List.of(second, new ChatMessage("client", "третье", now, 3),
                new ChatMessage("client", "третье", now, 3), new ChatMessage("support", "без номера", now, 0),
                new ChatMessage("support", "без номера", now, 0)), true);

        // The regex strips the times of day so the check does not hang on the clock. What remains
        // is two day headers, each followed by its messages in time order.
        assertEquals("5 марта 2020\nпервое\nвторое\nСегодня\nтретье\nбез номера",
                texts(chat.ui.messages).replaceAll("\n\\d\\d:\\d\\d", ""));
    }

    @Test
    public void revokedDeviceSignsOut() {
        MainActivity activity = signedIn();
        // The app treats a revoked token as signed out where the tunnel is wanted (or on a TV).
        activity.store.statePrefs.edit().putBoolean("want_connected", true).commit();
        // Once revoked on the server, the device's token is refused on the next request.
        server.revoke(activity.store.getDeviceId());
        activity.ui.btnRefresh.performClick();
        // The switch happens when that request answers, so the test polls for it.
        waitUntil("the link screen", () -> activity.ui.signedOut.getVisibility() == View.VISIBLE);
        // Signing out must clear the saved token, not only swap the visible screens.
        assertNull(activity.store.getToken());
        assertEquals(View.GONE, activity.ui.signedIn.getVisibility());
        waitForText(activity, "Это устройство отвязано");
    }
}

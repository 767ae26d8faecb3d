/*
 * Drives the billing features end to end. Each test signs in a fresh account through AppHarness,
 * presses buttons on MainActivity or its dialogs and waits for a message on screen. It then checks
 * the ApiServer's records for that account, service or payment. When MainActivity starts another
 * activity, the test takes that Intent through nextStarted and builds the activity from it with
 * Robolectric. Writes to server records are made while holding the server's monitor.
 */
package ru.taltara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.ApiServer;

/** Jobs 9–15: ordering, auto-renewal, payment, receipt, promo code, config export and payment history. */
public class BillingJobsTest extends AppHarness {
    @Test
    public void orderingAServiceChargesTheBalanceAndAddsTheService() {
        // signedIn creates one service priced 199, so a balance of 500 dropping to 301 means the
        // order charged 199 and the account ends with two services.
        MainActivity activity = signedIn();
        synchronized (server) {
            account.balance = 500;
        }
        activity.ui.btnOrder.performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForText(activity, "оформлена");
        assertEquals(2, account.services.size());
        assertEquals(301, account.balance, 0.001);
    }

    @Test
    public void autoRenewalButtonTurnsItOnOnTheServer() {
        MainActivity activity = signedIn();
        synchronized (server) {
            // With autoBill off on the server, a refresh makes the card offer the enable button,
            // and clicking it must turn autoBill back on.
            service.autoBill = false;
        }
        activity.ui.btnRefresh.performClick();
        // The card's buttons are only rebuilt once the refresh answer arrives, so the test waits
        // for the button before clicking it.
        waitUntil("renewal offered", () -> child(activity.ui.servicesContainer, "Включить автопродление") != null);
        child(activity.ui.servicesContainer, "Включить автопродление").performClick();
        waitForText(activity, "Автопродление включено");
        assertTrue(service.autoBill);
    }

    @Test
    public void payButtonOpensThePaymentPageInPayActivity() {
        MainActivity activity = signedIn();
        waitUntil("pay button", () -> child(activity.ui.servicesContainer, "Оплатить") != null);
        child(activity.ui.servicesContainer, "Оплатить").performClick();
        Intent intent = nextStarted(activity, PayActivity.class.getName());
        String url = intent.getStringExtra("url");
        // The url extra must be an https address under the API's payform path, and tg_id must
        // carry the account's value.
        assertTrue(url, url.startsWith("https://") && url.contains("/app/api/payform/"));
        assertEquals(account.tgId, intent.getStringExtra("tg_id"));

        // Building PayActivity from the same Intent checks that it loads exactly the url extra
        // into its web view.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        assertEquals(url, shadowOf(pay.webView).getLastLoadedUrl());
    }

    @Test
    public void pickedReceiptIsUploadedToTheServer() throws Exception {
        MainActivity activity = signedIn();
        // a picker gives a content:// URI: here the app's own FileProvider's
        File file = new File(activity.getCacheDir(), "configs/receipt.pdf");
        file.getParentFile().mkdirs();
        // These are 12 UTF-8 bytes, the size the server is expected to record for the upload.
        Files.write(file.toPath(), "%PDF receipt".getBytes(StandardCharsets.UTF_8));
        Uri uri = FileProvider.getUriForFile(activity, "ru.taltara.app.files", file);

        activity.ui.btnReceipt.performClick();
        ShadowActivity.IntentForResult[] picker = new ShadowActivity.IntentForResult[1];
        // Other intents started for a result are consumed until the ACTION_GET_CONTENT picker
        // appears.
        waitUntil("file picker", () -> (picker[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && Intent.ACTION_GET_CONTENT.equals(picker[0].intent.getAction()));
        // RESULT_OK with the content URI is what the app receives when a user picks the file.
        shadowOf(activity).receiveResult(picker[0].intent, Activity.RESULT_OK, new Intent().setData(uri));
        waitForText(activity, "Чек отправлен");
        ApiServer.Payment receipt = server.lastPayment();
        assertEquals("чек", receipt.system);
        assertEquals("receipt.pdf", receipt.filename);
        assertEquals(12, receipt.size);
    }

    @Test
    public void promoCodeStartAddsOneHundredToTheBalance() {
        MainActivity activity = signedIn();
        activity.ui.btnPromo.performClick();
        EditText field = editText(dialog().getWindow().getDecorView());
        // a text field, so that the keyboard shows letters
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
        field.setText("start");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForText(activity, "Промокод активирован: +100 ₽");
        // The balance goes from 0 to 100 on the server, and the screen must then show the new
        // value.
        assertEquals(100, account.balance, 0.001);
        waitForText(activity, "Баланс: 100");
    }

    @Test
    public void exportCodeGivesAConfigFileSharedThroughFileProvider() throws Exception {
        MainActivity activity = signedIn();
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "org.example.share";
        target.activityInfo.name = "org.example.share.Send";
        // Gives the package manager an activity that handles text/plain sends, as a device with a
        // sharing app has.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), target);

        activity.ui.btnExport.performClick();
        // The neutral button asks the server for an export code, which the test then reads from
        // the service record.
        pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
        waitUntil("export code issued", () -> service.exportCode != null);
        String code = service.exportCode;
        // Opening the dialog again and confirming with that code should write the config file and
        // start a chooser.
        activity.ui.btnExport.performClick();
        editText(dialog().getWindow().getDecorView()).setText(code);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        Intent chooser = nextStarted(activity, Intent.ACTION_CHOOSER);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ru.taltara.app.files", uri.getAuthority());
        // The file name is built from the service's usi. It must hold an Interface section and an
        // Endpoint line, and one export key on the service shows one key was registered.
        File file = new File(activity.getCacheDir(), "configs/kvpn-" + service.usi + ".conf");
        String config = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(config, config.contains("[Interface]") && config.contains("Endpoint = "));
        assertEquals(1, service.exportKeys.size());
    }

    @Test
    public void historyListsAPaidPaymentWithTotals() {
        MainActivity activity = signedIn();
        // markPaid needs the payment link the app fetched after sign-in, so the test waits for
        // payUrl first.
        waitUntil("payment link", () -> activity.payUrl != null);
        server.markPaid(activity.payUrl);
        activity.ui.btnHistory.performClick();
        Intent intent = nextStarted(activity, HistoryActivity.class.getName());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        waitForText(history, "Пополнения");
        // 199 is the price of the service signedIn creates, and it appears both in the total and
        // as a list entry.
        assertEquals("199 ₽", history.binding.paymentsTotal.getText().toString());
        assertTrue(screenText(history), screenText(history).contains("+199 ₽"));
    }

    /**
     * Looks only at direct children and needs the exact text. It returns null when none matches,
     * which waitUntil callers read as not yet shown.
     */
    private static View child(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return v;
        }
        return null;
    }

    /**
     * Depth-first search that returns the first EditText found, or null when the tree holds none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}

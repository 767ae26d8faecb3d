/*
 * WebViewClient for the payment page with three jobs. It shows a progress bar while pages load. It
 * answers Telegram-host requests with a locally built stub script that embeds userId, for pages
 * that expect Telegram's WebApp object. It also decides which links stay in the WebView. HTTPS
 * links to listed hosts, their subdomains, or hosts with a 3ds or acs label stay inside, and all
 * other links are handed to an external app.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.Result;
import kotlin.ResultKt;
import ru.taltara.app.PayActivity;
import kotlin.text.StringsKt;
import kotlin.text.Charsets;

public final class PayWebViewClient extends WebViewClient {
    public final PayActivity activity;
    public final String userId;
    public final ProgressBar progressBar;
    /**
     * Matched against the lowercased host either exactly or as a parent domain. For example,
     * "pay.tbank.ru" matches "tbank.ru" but "xtbank.ru" does not.
     */
    public final List trustedHosts = CollectionsKt.listOf(new String[]{"shop.example", "wata.pro", "platega.io", "ozon.ru", "nspk.ru", "tbank.ru", "tinkoff.ru", "sberbank.ru", "alfabank.ru"});

    public PayWebViewClient(PayActivity payActivity, String userId, ProgressBar progressBar) {
        this.activity = payActivity;
        this.userId = userId;
        this.progressBar = progressBar;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        this.progressBar.setVisibility(View.GONE);
        // Only main-frame failures show the message; failed sub-resources such as images only hide
        // the bar.
        if (request != null && request.isForMainFrame()) {
            Toast.makeText(this.activity, "Страница оплаты не открылась. Проверьте связь или напишите в поддержку.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String host;
        // Returning null lets WebView load the request from the network as usual.
        Uri url = request != null ? request.getUrl() : null;
        if (url == null || (host = url.getHost()) == null) {
            return null;
        }
        // Only telegram.org, t.me and their subdomains are answered locally. api.telegram.org is
        // excluded and still loads from the network.
        if (host.equals("api.telegram.org") || (!host.equals("telegram.org") && !host.endsWith(".telegram.org")
                && !host.equals("t.me") && !host.endsWith(".t.me"))) {
            return null;
        }
        // userId is placed into the JavaScript source unquoted, so it must be a numeric string for
        // the script to parse. The stub's methods either do nothing or fall back to alert, confirm
        // and location changes.
        String script = "\n                        window.Telegram = { WebApp: {\n                          initData: \"\",\n                          initDataUnsafe: { user: { id: " + this.userId + ", is_bot: false,\n                            first_name: \"\", language_code: \"ru\" } },\n                          version: \"7.0\",\n                          platform: \"android\", colorScheme: \"dark\", themeParams: {},\n                          isExpanded: true, viewportHeight: window.innerHeight,\n                          ready: function(){}, expand: function(){},\n                          close: function(){},\n                          openLink: function(u){ if (u) window.location.href = u; },\n                          openTelegramLink: function(u){ if (u) window.location.href = u; },\n                          showAlert: function(m, cb){ try { alert(m); } catch(e){} if (cb) cb(); },\n                          showConfirm: function(m, cb){ var r = false; try { r = confirm(m); } catch(e){} if (cb) cb(r); },\n                          showPopup: function(p, cb){ try { alert((p && p.message) || \"\"); } catch(e){} if (cb) cb(); },\n                          sendData: function(){}, enableClosingConfirmation: function(){},\n                          disableClosingConfirmation: function(){},\n                          onEvent: function(){}, offEvent: function(){},\n                          HapticFeedback: { impactOccurred: function(){}, notificationOccurred: function(){}, selectionChanged: function(){} },\n                          BackButton: { show: function(){}, hide: function(){}, onClick: function(){}, offClick: function(){} },\n                          MainButton: { text: \"\", setText: function(){ return this; },\n                            show: function(){ return this; }, hide: function(){ return this; },\n                            enable: function(){ return this; }, disable: function(){ return this; },\n                            showProgress: function(){ return this; }, hideProgress: function(){ return this; },\n                            onClick: function(){ return this; }, offClick: function(){ return this; },\n                            setParams: function(){ return this; } }\n                        } };\n                    ";
        Intrinsics.checkNotNullParameter(script, "<this>");
        // Remove the common indent and the blank first and last lines of the script
        String trimIndent = StringsKt.trimIndent(script);
        Intrinsics.checkNotNullExpressionValue(trimIndent, "toString(...)");
        byte[] bytes = trimIndent.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        // Every request to these hosts gets this same script body, whatever resource was asked
        // for.
        return new WebResourceResponse("application/javascript", "utf-8", new ByteArrayInputStream(bytes));
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request != null ? request.getUrl() : null;
        if (url == null) {
            return false;
        }
        String host = url.getHost();
        if (host == null) {
            host = "";
        }
        // Lowercasing makes the trusted-host and label checks case-insensitive.
        String lowerHost = host.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerHost, "toLowerCase(...)");
        String scheme = url.getScheme();
        if (scheme == null) {
            scheme = "";
        }
        // Non-https links skip every host check and go straight to the external-app path.
        if (scheme.equals("https")) {
            List hosts = this.trustedHosts;
            // The loop returns false, keeping the page in the WebView, on the first exact or
            // parent-domain match.
            if (!(hosts instanceof Collection) || !hosts.isEmpty()) {
                Iterator it = hosts.iterator();
                while (it.hasNext()) {
                    String trusted = (String) it.next();
                    if (lowerHost.equals(trusted)) {
                        return false;
                    }
                    String suffix = "." + trusted;
                    Intrinsics.checkNotNullParameter(suffix, "suffix");
                    if (lowerHost.endsWith(suffix)) {
                        return false;
                    }
                }
            }
            // Hosts with a "3ds" or "acs" label (split on '.' and '-') stay in the WebView
            List labels = StringsKt.split(lowerHost, new char[]{'.', '-'}, false, 0);
            if (!labels.isEmpty()) {
                for (String label : (List<String>) labels) {
                    if (!Intrinsics.areEqual(label, "3ds") && !Intrinsics.areEqual(label, "acs")) {
                        continue;
                    }
                    return false;
                }
            }
        }
        Context context = this.activity;
        Object result;
        try {
            // Everything that reaches here is offered to another app rather than loaded in the
            // WebView.
            context.startActivity(new Intent(Intent.ACTION_VIEW, url));
            result = Boolean.TRUE;
        } catch (Throwable error) {
            result = ResultKt.createFailure(error);
        }
        // On success this returns true, so WebView drops the navigation. If no app can open the
        // link, an https link returns false and loads in the WebView, while other schemes return
        // true and are dropped.
        Boolean notHttps = !scheme.equals("https");
        return (Boolean) (result instanceof Result.Failure ? notHttps : result);
    }
}

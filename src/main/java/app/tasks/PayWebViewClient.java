package app.tasks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import checks.Checks;
import collections.CollectionOps;
import collections.CollectionSizes;
import collections.ListUtils;
import core.FailureResult;
import messages.MessageBuilder;
import ranges.IndexRange;
import results.Results;
import ru.taltara.app.PayActivity;
import sequences.CharTests;
import sequences.SequenceIterable;
import sequences.SequenceLists;
import text.CharDelimiters;
import text.DelimitedRanges;
import text.StringMatching;
import text.StringSearch;
import text.TextCharsets;

/**
 * Client for the payment page. It shows progress, answers Telegram script requests with a local
 * stub, and decides which links stay inside the WebView.
 */
public final class PayWebViewClient extends WebViewClient {
    public final PayActivity activity;
    public final String userId;
    public final ProgressBar progressBar;
    /**
     * Hosts that stay in the WebView over https, matched exactly or as a parent domain against the
     * lower-cased host.
     */
    public final List trustedHosts = ListUtils.listOf(new String[]{"shop.example", "wata.pro", "platega.io", "ozon.ru", "nspk.ru", "tbank.ru", "tinkoff.ru", "sberbank.ru", "alfabank.ru"});

    public PayWebViewClient(PayActivity payActivity, String str, ProgressBar progressBar) {
        this.activity = payActivity;
        this.userId = str;
        this.progressBar = progressBar;
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        // 8 is View.GONE.
        this.progressBar.setVisibility(8);
    }

    @Override
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        // 0 is View.VISIBLE.
        this.progressBar.setVisibility(0);
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        this.progressBar.setVisibility(8);
        // Failures of subresources are ignored; only a main-frame failure shows the toast.
        if (webResourceRequest != null && webResourceRequest.isForMainFrame()) {
            Toast.makeText(this.activity, "Страница оплаты не открылась. Проверьте связь или напишите в поддержку.", 1).show();
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        String host;
        Uri url = webResourceRequest != null ? webResourceRequest.getUrl() : null;
        if (url == null || (host = url.getHost()) == null) {
            return null;
        }
        // Only hosts ending in telegram.org or t.me are answered locally. api.telegram.org is
        // excluded and still loads from the network.
        if (host.equals("api.telegram.org") || (!host.endsWith("telegram.org") && !host.endsWith("t.me"))) {
            return null;
        }
        // Every request to those hosts gets this script as its body, whatever it asked for.
        // initData is empty and popups map to alert and confirm. userId is inserted unquoted, so
        // it must form a valid JavaScript value, such as plain digits.
        String script = "\n                        window.Telegram = { WebApp: {\n                          initData: \"\",\n                          initDataUnsafe: { user: { id: " + this.userId + ", is_bot: false,\n                            first_name: \"\", language_code: \"ru\" } },\n                          version: \"7.0\",\n                          platform: \"android\", colorScheme: \"dark\", themeParams: {},\n                          isExpanded: true, viewportHeight: window.innerHeight,\n                          ready: function(){}, expand: function(){},\n                          close: function(){},\n                          openLink: function(u){ if (u) window.location.href = u; },\n                          openTelegramLink: function(u){ if (u) window.location.href = u; },\n                          showAlert: function(m, cb){ try { alert(m); } catch(e){} if (cb) cb(); },\n                          showConfirm: function(m, cb){ var r = false; try { r = confirm(m); } catch(e){} if (cb) cb(r); },\n                          showPopup: function(p, cb){ try { alert((p && p.message) || \"\"); } catch(e){} if (cb) cb(); },\n                          sendData: function(){}, enableClosingConfirmation: function(){},\n                          disableClosingConfirmation: function(){},\n                          onEvent: function(){}, offEvent: function(){},\n                          HapticFeedback: { impactOccurred: function(){}, notificationOccurred: function(){}, selectionChanged: function(){} },\n                          BackButton: { show: function(){}, hide: function(){}, onClick: function(){}, offClick: function(){} },\n                          MainButton: { text: \"\", setText: function(){ return this; },\n                            show: function(){ return this; }, hide: function(){ return this; },\n                            enable: function(){ return this; }, disable: function(){ return this; },\n                            showProgress: function(){ return this; }, hideProgress: function(){ return this; },\n                            onClick: function(){ return this; }, offClick: function(){ return this; },\n                            setParams: function(){ return this; } }\n                        } };\n                    ";
        Checks.requireParameter(script, "<this>");
        // Remove the common indent and the blank first and last lines of the script
        List lines = SequenceLists.toList(StringSearch.lineSequence(script));
        ArrayList nonBlankLines = new ArrayList();
        for (Object line : lines) {
            if (!StringMatching.isBlank((String) line)) {
                nonBlankLines.add(line);
            }
        }
        ArrayList indents = new ArrayList(CollectionSizes.sizeOrDefault(nonBlankLines));
        for (Object line : nonBlankLines) {
            String lineText = (String) line;
            int length = lineText.length();
            int indent = 0;
            while (true) {
                if (indent >= length) {
                    indent = -1;
                    break;
                }
                if (!CharTests.isWhitespace(lineText.charAt(indent))) {
                    break;
                }
                indent++;
            }
            if (indent == -1) {
                indent = lineText.length();
            }
            indents.add(Integer.valueOf(indent));
        }
        // The smallest indent among non-blank lines is cut from every line. A line of only
        // whitespace counts its full length. For example, lines indented 24 and 26 are left with 0
        // and 2.
        Integer minIndent = (Integer) CollectionOps.minOrNull(indents);
        int indentWidth = minIndent != null ? minIndent : 0;
        int scriptLength = script.length();
        lines.size();
        int lastIndex = ListUtils.lastIndex(lines);
        ArrayList trimmedLines = new ArrayList();
        int index = 0;
        for (Object o : lines) {
            int nextIndex = index + 1;
            if (index < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            String line = (String) o;
            String trimmed;
            // The first and last lines are dropped only when blank. Blank lines elsewhere are
            // kept, cut by at most their own length.
            if ((index != 0 && index != lastIndex) || !StringMatching.isBlank(line)) {
                Checks.requireParameter(line, "<this>");
                if (indentWidth < 0) {
                    throw new IllegalArgumentException(MessageBuilder.build("Requested character count ", indentWidth, " is less than zero.").toString());
                }
                int cut = line.length();
                if (indentWidth <= cut) {
                    cut = indentWidth;
                }
                trimmed = line.substring(cut);
                Checks.requireResult(trimmed, "substring(...)");
            } else {
                trimmed = null;
            }
            if (trimmed != null) {
                trimmedLines.add(trimmed);
            }
            index = nextIndex;
        }
        StringBuilder builder = new StringBuilder(scriptLength);
        CollectionOps.joinTo(trimmedLines, builder, "\n", "", "", -1, "...", null);
        String trimIndent = builder.toString();
        Checks.requireResult(trimIndent, "toString(...)");
        // Encoded as UTF-8 to match the encoding declared in the response.
        byte[] bytes = trimIndent.getBytes(TextCharsets.UTF8);
        Checks.requireResult(bytes, "getBytes(...)");
        String str = "utf-8";
        return new WebResourceResponse("application/javascript", str, new ByteArrayInputStream(bytes));
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Uri url = webResourceRequest != null ? webResourceRequest.getUrl() : null;
        if (url == null) {
            return false;
        }
        String host = url.getHost();
        if (host == null) {
            host = "";
        }
        Locale locale = Locale.ROOT;
        String lowerCase = host.toLowerCase(locale);
        Checks.requireResult(lowerCase, "toLowerCase(...)");
        String scheme = url.getScheme();
        if (scheme == null) {
            scheme = "";
        }
        // Only https links can stay in the WebView; any other scheme goes straight to an external
        // app.
        if (scheme.equals("https")) {
            List list = this.trustedHosts;
            if (!(list instanceof Collection) || !list.isEmpty()) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    String str = (String) it.next();
                    if (lowerCase.equals(str)) {
                        return false;
                    }
                    // Matching on the dot prefix lets "pay.shop.example" pass but not
                    // "myshop.example".
                    String suffix = "." + str;
                    Checks.requireParameter(suffix, "suffix");
                    if (lowerCase.endsWith(suffix)) {
                        return false;
                    }
                }
            }
            // Hosts with a "3ds" or "acs" label (split on '.' and '-') stay in the WebView
            StringSearch.checkLimit(0);
            DelimitedRanges ranges = new DelimitedRanges(lowerCase, 0, 0, new CharDelimiters(new char[]{'.', '-'}, false, 0));
            SequenceIterable iterable = new SequenceIterable(ranges);
            ArrayList list2 = new ArrayList(CollectionSizes.sizeOrDefault(iterable));
            Iterator it2 = ranges.iterator();
            while (it2.hasNext()) {
                list2.add(StringSearch.substring(lowerCase, (IndexRange) it2.next()));
            }
            if (!list2.isEmpty()) {
                for (String str3 : (ArrayList<String>) list2) {
                    if (!Checks.areEqual(str3, "3ds") && !Checks.areEqual(str3, "acs")) {
                        continue;
                    }
                    return false;
                }
            }
        }
        // Every other link goes to another app, and true stops the WebView from loading it. If no
        // app opens it, https links load in place (false) and other schemes are dropped (true).
        Context context = this.activity;
        Object result;
        try {
            context.startActivity(new Intent("android.intent.action.VIEW", url));
            result = Boolean.TRUE;
        } catch (Throwable th) {
            result = Results.createFailure(th);
        }
        Boolean notHttps = !scheme.equals("https");
        return (Boolean) (result instanceof FailureResult ? notHttps : result);
    }
}

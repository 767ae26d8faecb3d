package app.tasks;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import ru.taltara.app.PayActivity;
import kotlin.text.StringsKt;

/**
 * Chrome client for the payment page. Popups replace the current view, JS alerts and confirms
 * become native dialogs, and file inputs open the system picker.
 */
public final class PayChromeClient extends WebChromeClient {
    public final PayActivity activity;

    public PayChromeClient(PayActivity payActivity) {
        this.activity = payActivity;
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean z, boolean z2, Message message) {
        // Without a WebViewTransport in the message there is nowhere to hand a new view, so the
        // popup is refused.
        Object obj = message != null ? message.obj : null;
        WebView.WebViewTransport webViewTransport = obj instanceof WebView.WebViewTransport ? (WebView.WebViewTransport) obj : null;
        if (webViewTransport == null) {
            return false;
        }
        PayActivity payActivity = this.activity;
        WebView webView2 = new WebView(payActivity);
        webView2.getSettings().setJavaScriptEnabled(true);
        webView2.getSettings().setDomStorageEnabled(true);
        webView2.getSettings().setAllowFileAccess(false);
        webView2.getSettings().setAllowContentAccess(false);
        // The popup reuses the opener's WebViewClient so the same URL and request handling
        // applies. A plain client is used only when the opener has none.
        WebViewClient webViewClient = webView != null ? webView.getWebViewClient() : null;
        if (webViewClient == null) {
            webViewClient = new WebViewClient();
        }
        webView2.setWebViewClient(webViewClient);
        webViewTransport.setWebView(webView2);
        // The new view must be set on the transport before the message is sent, or the popup has
        // no view to load into.
        message.sendToTarget();
        // The popup replaces both the activity content and payActivity.webView, so later uses of
        // that field act on the popup.
        payActivity.setContentView(webView2);
        payActivity.webView = webView2;
        return true;
    }

    @Override
    public final boolean onJsAlert(WebView webView, String str, String str2, JsResult jsResult) {
        // Returning true makes the page wait until a listener resolves jsResult. Both the button
        // and dismissal resolve it.
        new AlertDialog.Builder(this.activity).setMessage(str2 == null ? "" : str2).setPositiveButton("Понятно", new JsResultClickListener(jsResult, 2)).setOnCancelListener(new JsCancelListener(jsResult, 1)).show();
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String str, String str2, JsResult jsResult) {
        // "Да" confirms, while "Отмена" and dismissing the dialog both cancel.
        new AlertDialog.Builder(this.activity).setMessage(str2 == null ? "" : str2).setPositiveButton("Да", new JsResultClickListener(jsResult, 0)).setNegativeButton("Отмена", new JsResultClickListener(jsResult, 1)).setOnCancelListener(new JsCancelListener(jsResult, 0)).show();
        return true;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        PayActivity payActivity = this.activity;
        ValueCallback valueCallback2 = payActivity.filePathCallback;
        // Only one chooser callback is kept. An older one still pending gets null so its file
        // input is not left waiting.
        if (valueCallback2 != null) {
            valueCallback2.onReceiveValue(null);
        }
        payActivity.filePathCallback = valueCallback;
        String[] acceptTypes = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;
        if (acceptTypes == null) {
            acceptTypes = new String[0];
        }
        // File extensions mapped to their MIME types
        Pair[] extensionTypes = {new Pair("jpg", "image/jpeg"), new Pair("jpeg", "image/jpeg"), new Pair("png", "image/png"), new Pair("pdf", "application/pdf"), new Pair("heic", "image/heic"), new Pair("webp", "image/webp")};
        LinkedHashMap mapOf = new LinkedHashMap(MapsKt.mapCapacity(6));
        for (int i = 0; i < 6; i++) {
            Pair entry = extensionTypes[i];
            mapOf.put(entry.getFirst(), entry.getSecond());
        }
        // An accept entry may hold a comma-separated list. Each piece is trimmed, lower-cased and
        // loses one leading dot, so ".PDF, image/png" gives "pdf" and "image/png". Empty pieces
        // are dropped.
        ArrayList arrayList = new ArrayList();
        for (String str : acceptTypes) {
            CollectionsKt.addAll(arrayList, StringsKt.split(str, new String[]{","}, false, 0));
        }
        ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            String str3 = (String) it.next();
            String lowerCase = StringsKt.trim(str3).toString().toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            if (lowerCase.startsWith(".")) {
                lowerCase = lowerCase.substring(1);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "substring(...)");
            }
            arrayList2.add(lowerCase);
        }
        ArrayList arrayList3 = new ArrayList();
        Iterator it2 = arrayList2.iterator();
        while (it2.hasNext()) {
            Object next = it2.next();
            String str4 = (String) next;
            if (str4.length() > 0) {
                arrayList3.add(next);
            }
        }
        // Known extensions become their MIME type, and other values stay as they are. Anything
        // without a slash is then dropped, so an unknown "docx" is lost.
        ArrayList arrayList4 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList3, 10));
        for (String str5 : (ArrayList<String>) arrayList3) {
            String str6 = (String) mapOf.get(str5);
            if (str6 != null) {
                str5 = str6;
            }
            arrayList4.add(str5);
        }
        ArrayList arrayList5 = new ArrayList();
        for (Object obj : arrayList4) {
            String str7 = (String) obj;
            if (StringsKt.contains(str7, "/", false)) {
                arrayList5.add(obj);
            }
        }
        // Duplicates are removed with first-seen order kept, so "jpg" and "jpeg" leave a single
        // "image/jpeg".
        List list = CollectionsKt.toList(new LinkedHashSet(arrayList5));
        String str8 = "*/*";
        Pair pair;
        if (list.isEmpty()) {
            pair = new Pair("*/*", new String[0]);
        } else {
            // Only images accepted: offer the image picker type
            boolean allImages = true;
            for (Object type : list) {
                if (!StringsKt.startsWith((String) type, "image/", false)) {
                    allImages = false;
                    break;
                }
            }
            if (allImages) {
                str8 = "image/*";
            }
            pair = new Pair(str8, list.toArray(new String[0]));
        }
        String str9 = (String) pair.getFirst();
        String[] strArr = (String[]) pair.getSecond();
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType(str9);
        if (!(strArr.length == 0)) {
            intent.putExtra("android.intent.extra.MIME_TYPES", strArr);
        }
        // Mode 1 is FileChooserParams.MODE_OPEN_MULTIPLE.
        if (fileChooserParams != null && fileChooserParams.getMode() == 1) {
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        }
        Intent createChooser = Intent.createChooser(intent, "Квитанция или скриншот");
        Object createFailure;
        // If the chooser cannot be launched, the stored callback is cleared and given null so the
        // page's input gets an answer. The method then returns false.
        try {
            payActivity.launcher.launch(createChooser);
            createFailure = Boolean.TRUE;
        } catch (Throwable th) {
            createFailure = ResultKt.createFailure(th);
        }
        if (createFailure instanceof Result.Failure) {
            payActivity.filePathCallback = null;
            if (valueCallback != null) {
                valueCallback.onReceiveValue(null);
            }
            Toast.makeText(payActivity, "Не нашлось приложения для выбора файла", 1).show();
            createFailure = Boolean.FALSE;
        }
        return ((Boolean) createFailure).booleanValue();
    }
}

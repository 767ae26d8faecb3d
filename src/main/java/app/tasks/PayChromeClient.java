/*
 * Chrome client for the payment WebView that turns page-driven UI into native Android pieces.
 * Popup windows replace the current view, JavaScript alert and confirm become dialogs, and file
 * inputs launch a system picker. The picker path shares the activity's filePathCallback field,
 * which holds at most one pending callback. That field is set before the picker opens and is
 * cleared and answered with null here if launching fails.
 */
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

public final class PayChromeClient extends WebChromeClient {
    public final PayActivity activity;

    public PayChromeClient(PayActivity payActivity) {
        this.activity = payActivity;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message message) {
        // A new window can be attached only through the WebViewTransport carried in the message.
        // Anything else returns false, which refuses the popup.
        Object payload = message != null ? message.obj : null;
        WebView.WebViewTransport transport = payload instanceof WebView.WebViewTransport ? (WebView.WebViewTransport) payload : null;
        if (transport == null) {
            return false;
        }
        PayActivity payActivity = this.activity;
        WebView popup = new WebView(payActivity);
        // JavaScript and DOM storage are on while file and content access are off. Reusing the
        // opener's WebViewClient makes the same URL rules apply inside the popup.
        popup.getSettings().setJavaScriptEnabled(true);
        popup.getSettings().setDomStorageEnabled(true);
        popup.getSettings().setAllowFileAccess(false);
        popup.getSettings().setAllowContentAccess(false);
        WebViewClient webViewClient = view != null ? view.getWebViewClient() : null;
        if (webViewClient == null) {
            webViewClient = new WebViewClient();
        }
        popup.setWebViewClient(webViewClient);
        // The transport must hold the new WebView before sendToTarget hands it back to the opener
        // to load the requested page.
        transport.setWebView(popup);
        message.sendToTarget();
        // The popup replaces the whole content view and becomes the activity's webView, so later
        // code using that field acts on the popup. The opener view is not kept by this method.
        payActivity.setContentView(popup);
        payActivity.webView = popup;
        return true;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String text, JsResult jsResult) {
        // Returning true means the dialog is handled here. The result is confirmed by the button
        // listener in mode 2, or cancelled if the dialog is dismissed, so the script is not left
        // blocked.
        new AlertDialog.Builder(this.activity).setMessage(text == null ? "" : text).setPositiveButton("Понятно", new JsResultClickListener(jsResult, 2)).setOnCancelListener(new JsCancelListener(jsResult, 1)).show();
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String text, JsResult jsResult) {
        // The two buttons use listener modes 0 and 1, and dismissing without a choice cancels the
        // result.
        new AlertDialog.Builder(this.activity).setMessage(text == null ? "" : text).setPositiveButton("Да", new JsResultClickListener(jsResult, 0)).setNegativeButton("Отмена", new JsResultClickListener(jsResult, 1)).setOnCancelListener(new JsCancelListener(jsResult, 0)).show();
        return true;
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback callback, WebChromeClient.FileChooserParams fileChooserParams) {
        PayActivity payActivity = this.activity;
        // Only one chooser can be pending. An older callback is answered with null first, so its
        // file input is released before it is replaced.
        ValueCallback previous = payActivity.filePathCallback;
        if (previous != null) {
            previous.onReceiveValue(null);
        }
        payActivity.filePathCallback = callback;
        String[] acceptTypes = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;
        if (acceptTypes == null) {
            acceptTypes = new String[0];
        }
        // File extensions mapped to their MIME types
        Pair[] extensionTypes = {new Pair("jpg", "image/jpeg"), new Pair("jpeg", "image/jpeg"), new Pair("png", "image/png"), new Pair("pdf", "application/pdf"), new Pair("heic", "image/heic"), new Pair("webp", "image/webp")};
        LinkedHashMap mimeByExtension = new LinkedHashMap(MapsKt.mapCapacity(6));
        for (int i = 0; i < 6; i++) {
            Pair entry = extensionTypes[i];
            mimeByExtension.put(entry.getFirst(), entry.getSecond());
        }
        ArrayList pieces = new ArrayList();
        for (String accept : acceptTypes) {
            // One accept entry may list several comma-separated types. For example, ".PDF,
            // image/png" becomes two pieces.
            CollectionsKt.addAll(pieces, StringsKt.split(accept, new String[]{","}, false, 0));
        }
        ArrayList cleaned = new ArrayList(CollectionsKt.collectionSizeOrDefault(pieces, 10));
        Iterator it = pieces.iterator();
        while (it.hasNext()) {
            String piece = (String) it.next();
            // Each piece is trimmed, lowercased and stripped of one leading dot. For example, "
            // .PDF" becomes "pdf". Empty pieces are dropped next.
            String lowerCase = StringsKt.trim(piece).toString().toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            if (lowerCase.startsWith(".")) {
                lowerCase = lowerCase.substring(1);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "substring(...)");
            }
            cleaned.add(lowerCase);
        }
        ArrayList nonEmpty = new ArrayList();
        Iterator it2 = cleaned.iterator();
        while (it2.hasNext()) {
            Object next = it2.next();
            String piece = (String) next;
            if (piece.length() > 0) {
                nonEmpty.add(next);
            }
        }
        ArrayList mapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(nonEmpty, 10));
        for (String piece : (ArrayList<String>) nonEmpty) {
            // Known extensions become MIME types, and unknown pieces pass through unchanged. The
            // filter below keeps only strings with a slash, so "pdf" becomes "application/pdf" and
            // is kept, while "docx" is dropped.
            String mime = (String) mimeByExtension.get(piece);
            if (mime != null) {
                piece = mime;
            }
            mapped.add(piece);
        }
        ArrayList mimeTypes = new ArrayList();
        for (Object item : mapped) {
            String type = (String) item;
            if (StringsKt.contains(type, "/", false)) {
                mimeTypes.add(item);
            }
        }
        // The LinkedHashSet removes duplicates and keeps first-seen order. For example, jpg and
        // jpeg both give a single image/jpeg.
        List types = CollectionsKt.toList(new LinkedHashSet(mimeTypes));
        String pickerType = "*/*";
        Pair pair;
        if (types.isEmpty()) {
            pair = new Pair("*/*", new String[0]);
        } else {
            // Only images accepted: offer the image picker type
            boolean allImages = true;
            for (Object type : types) {
                if (!StringsKt.startsWith((String) type, "image/", false)) {
                    allImages = false;
                    break;
                }
            }
            if (allImages) {
                pickerType = "image/*";
            }
            pair = new Pair(pickerType, types.toArray(new String[0]));
        }
        String intentType = (String) pair.getFirst();
        String[] extraTypes = (String[]) pair.getSecond();
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType(intentType);
        if (!(extraTypes.length == 0)) {
            intent.putExtra("android.intent.extra.MIME_TYPES", extraTypes);
        }
        // Multiple selection is requested only when the page's input asks for it.
        if (fileChooserParams != null && fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        }
        Intent chooser = Intent.createChooser(intent, "Квитанция или скриншот");
        Object launched;
        try {
            // A launch exception is caught and turned into a failure marker instead of
            // propagating.
            payActivity.launcher.launch(chooser);
            launched = Boolean.TRUE;
        } catch (Throwable error) {
            launched = ResultKt.createFailure(error);
        }
        // On failure the shared callback is cleared and the page's callback gets null, so the
        // input is not left waiting. A toast is shown and false is returned.
        if (launched instanceof Result.Failure) {
            payActivity.filePathCallback = null;
            if (callback != null) {
                callback.onReceiveValue(null);
            }
            Toast.makeText(payActivity, "Не нашлось приложения для выбора файла", Toast.LENGTH_LONG).show();
            launched = Boolean.FALSE;
        }
        return ((Boolean) launched).booleanValue();
    }
}

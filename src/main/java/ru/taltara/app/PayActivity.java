package ru.taltara.app;

import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.activity.result.ActivityResultLauncher;

import results.ResultCallback;

import app.tasks.PayChromeClient;
import app.tasks.PayWebViewClient;

import kotlin.text.StringsKt;

import app.diagnostics.VpnHelpers;

public final class PayActivity extends AppCompatActivity {

    public WebView webView;
    public ValueCallback filePathCallback;
    /**
     * Registered in a field initializer, because result launchers must be registered before the
     * activity is started.
     */
    public final ActivityResultLauncher launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(this));

    @Override
    public final void onBackPressed() {
        // Back steps through the page's history first. The activity closes only when there is no
        // history, or after the WebView has been destroyed.
        WebView webView = this.webView;
        if (webView == null || !webView.canGoBack()) {
            super.onBackPressed();
        } else {
            webView.goBack();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the payment page out of screenshots and recent-apps previews.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        final String url = getIntent().getStringExtra("url");
        // A missing or blank url closes the screen before any view is built.
        if (url == null || StringsKt.isBlank(url)) {
            finish();
            return;
        }
        String tgId = getIntent().getStringExtra("tg_id");
        if (tgId == null) {
            tgId = "";
        }
        // Keep only the digits of the id.
        StringBuilder builder = new StringBuilder();
        int length = tgId.length();
        for (int i = 0; i < length; i++) {
            char c = tgId.charAt(i);
            if (Character.isDigit(c)) {
                builder.append(c);
            }
        }
        // Example: "id 12-34" becomes "1234". A value with no digits, or no extra at all, becomes
        // "0".
        String digits = builder.toString();
        if (digits.length() == 0) {
            digits = "0";
        }
        final String telegramId = digits;
        FrameLayout frameLayout = new FrameLayout(this);
        WebView webView = new WebView(this);
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        frameLayout.addView(webView);
        frameLayout.addView(progressBar);
        this.webView = webView;
        setContentView(frameLayout);
        if (VpnHelpers.isTelevision(this)) {
            VpnHelpers.addViewPadding(frameLayout);
            VpnHelpers.scaleTextSizes(frameLayout, 18.0f);
        }
        frameLayout.setBackgroundColor(-15788256);
        WebSettings settings = webView.getSettings();
        // File and content URLs are blocked and geolocation is off. Scripts, DOM storage and
        // pop-up windows stay on for the page, with pop-ups handled by the chrome client.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setGeolocationEnabled(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // -1 is LOAD_DEFAULT, the normal cache behaviour.
        settings.setCacheMode(-1);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new PayChromeClient(this));
        webView.setWebViewClient(new PayWebViewClient(this, telegramId, progressBar));
        webView.loadUrl(url);
    }

    @Override
    public final void onDestroy() {
        WebView webView = this.webView;
        if (webView != null) {
            webView.destroy();
        }
        // Cleared so that onBackPressed after destruction falls back to the default behaviour.
        this.webView = null;
        super.onDestroy();
    }
}

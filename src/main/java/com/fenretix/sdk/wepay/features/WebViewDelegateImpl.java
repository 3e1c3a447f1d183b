/*
 * Keeps one web view for a screen. setWebView stores it and turns on JavaScript and DOM storage.
 * The client setters and loadUrl forward to the stored view, and the lifecycle callback destroys
 * it. setWebView must run before the other methods, because they use the field without a null
 * check.
 */
package com.fenretix.sdk.wepay.features;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenretix.sdk.wepay.platform.app.delegate.WbxActivityLifecycleDelegateAdapter;

/**
 * Sets up the screen's web view (JavaScript and DOM storage on) and destroys it with the screen.
 */
public class WebViewDelegateImpl extends WbxActivityLifecycleDelegateAdapter implements WebViewDelegate {
    /**
     * Null until setWebView is called, and null again after onActivityDestroyed.
     */
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void setWebView(WebView webView) {
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    @Override
    public void loadUrl(String url) {
        // A null url is ignored instead of being passed to the web view.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The null check makes a second destroy, or a destroy before setWebView, do nothing. The
        // activity argument is not compared with anything.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}

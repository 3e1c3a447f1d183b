/*
 * Declares the steps a screen uses to attach its web view, install its clients and load a page
 * into it.
 */
package com.fenretix.sdk.wepay.features;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of a screen.
 */
public interface WebViewDelegate {
    void setWebView(WebView webView);

    void setWebViewClient(WebViewClient client);

    void setWebChromeClient(WebChromeClient client);

    void loadUrl(String url);
}

/*
 * Screen that shows a URL in a WebView under a title bar and closes itself with RESULT_OK when a
 * navigation hits a path containing /jumpPage.jsp. goWbxWebPage puts the title and URL into the
 * launching Intent, and saveInstancePool reads them back from the Intent under the same keys that
 * the @SaveInstance fields name. onInitViewData sets the title, installs the clients and loads the
 * URL. The WebView delegate is injected through the mixin annotations and is given its WebView in
 * onInitView.
 */
package com.fenretix.sdk.wepay.features;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.ScanField;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxSupportBarActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.bundle.SaveInstance;
import com.fenretix.sdk.wepay.utlis.PLogUtil;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.function.Supplier;

import java.util.Map;
import java.util.regex.Pattern;

@ScanField
@WbxMixinActivityDelegate({WbxFailureHandlerActivityDelegateImpl.class,
        WbxBundleActivityDelegateImpl.class,
        WbxSupportBarActivityDelegateImpl.class,
        WebViewDelegateImpl.class})
public class WbxWebActivity extends WbxBizBaseAppCompatActivity {

    // These keys are shared by the Intent extras, the @SaveInstance annotations and
    // saveInstancePool; renaming one requires renaming all three.
    private static final String KEY_TITLE = "TITLE";

    private static final String KEY_URL = "URL";

    @SaveInstance(KEY_TITLE)
    private String mTitleContent;

    @SaveInstance(KEY_URL)
    private String mUrl;

    @InjectDelegate(WebViewDelegateImpl.class)
    private WebViewDelegate webViewDelegate;

    public static void goWbxWebPage(Activity originActivity, String titleContent, String url, int requestCode) {
        originActivity.startActivityForResult(new Intent(originActivity, WbxWebActivity.class)
                .putExtra(KEY_TITLE, titleContent)
                .putExtra(KEY_URL, url), requestCode);
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_h5;
    }

    @Override
    public void onCreate(Bundle arguments) {
        // Called before super.onCreate so it is already in effect while the base class creates the
        // screen; the launching Intent carries only a title and a URL.
        getWbxBundle().allowNullEvoke();
        super.onCreate(arguments);
    }

    @Override
    public void onInitView() {
        super.onInitView();
        webViewDelegate.setWebView(findViewById(R.id.wv));
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);

        // The Intent title takes priority; onPageFinished fills the label only when this call left
        // it empty.
        getWbxSupportBar().getLabelTextView().setText(mTitleContent);

        webViewDelegate.setWebViewClient(mWebViewClient);
        webViewDelegate.setWebChromeClient(new WebChromeClient());
        webViewDelegate.loadUrl(mUrl);
    }

    @Override
    public Map<String, Supplier<?>> saveInstancePool() {
        return MapX.toMap(Pair.create(KEY_TITLE, () -> getIntent().getStringExtra(KEY_TITLE)),
                Pair.create(KEY_URL, () -> getIntent().getStringExtra(KEY_URL))
        );
    }

    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String pageTitle = view.getTitle();
            // Falls back to the page's own title only when the bar label is empty and the title
            // contains at least one character in U+4E00 to U+9FA5. For example, a title of 支付
            // qualifies and a title of Payment does not.
            if (getWbxSupportBar() != null
                    && getWbxSupportBar().getLabelTextView() != null
                    && TextUtils.isEmpty(getWbxSupportBar().getLabelTextView().getText())
                    && !TextUtils.isEmpty(pageTitle)
                    && Pattern.compile("[\u4e00-\u9fa5]").matcher(pageTitle).find()) {
                getWbxSupportBar().getLabelTextView().setText(pageTitle);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error is logged and the load is cancelled rather than allowed to proceed.
            PLogUtil.e(error.toString());
            handler.cancel();
        }

        // Android calls this overload on API 24 and later. Only the URL path is checked, so a
        // query string cannot trigger the close. Any other URL is loaded into the same WebView,
        // and returning true tells WebView the navigation was handled.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // 检查URL是否需要加载
            if (request.getUrl().getPath() != null && request.getUrl().getPath().contains("/jumpPage.jsp")) {
                setResult(RESULT_OK);
                finish();
                return false;
            }
            view.loadUrl(request.getUrl().toString()); // 继续加载其他URL
            return true;
        }

        // Android calls this overload on older API levels. It searches the whole URL string, so
        // unlike the request overload, a query or fragment that contains /jumpPage.jsp also closes
        // the screen.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 检查URL是否需要加载
            if(url.contains("/jumpPage.jsp")){
                setResult(RESULT_OK);
                finish();
                return false;
            }
            view.loadUrl(url); // 继续加载其他URL
            return true;
        }

    };
}

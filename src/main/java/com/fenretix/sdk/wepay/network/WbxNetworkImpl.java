/*
 * Provides the SDK's network stack as a process-wide singleton and keeps one OIO client per
 * environment base URL. The environment delegate's initial value is built by creating a client for
 * the SDK's configured environment. Another client is built when the environment changes or when
 * no client is stored for its base URL. getOIO returns the client stored under the current
 * environment's base URL, or null if building that client failed.
 */
package com.fenretix.sdk.wepay.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.fenretix.dns.OIODnsResolver;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.WbxSdkConstants.Environment;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.utils.property.Delegates;
import com.fenretix.volley.DefaultRetryPolicy;
import com.fenretix.volley.oio.OIO;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * 接口网络的提供者实现
 *
 */
public class WbxNetworkImpl implements WbxNetwork {

    /**
     * Keyed by base URL; an entry is replaced each time createOIO runs again for the same base
     * URL.
     */
    private final Map<String, OIO> oioMap = new HashMap<>();

    private WbxNetworkImpl() {
    }

    private final Delegates<WbxSdkConstants.Environment> mEnvironmentDelegates = new Delegates<>(
            () -> createOIO(WbxSdkConstants.INSTANCE.getEnvironment()),
            (oldValue, newValue) -> true, (oldValue, newValue) -> {
        // Rebuilds when the environment actually changes. It also rebuilds when setting the same
        // environment finds no stored client, for example after an earlier build threw before the
        // put.
        if (oldValue != newValue || !oioMap.containsKey(newValue.getBaseUrl())) {
            createOIO(newValue);
        }
    });

    private Environment createOIO(Environment environment) {
        // These debug flags are static, so they follow the environment built most recently. They
        // are on unless that environment is PRO and global debug is off.
        OIODnsResolver.debug = WbxSdkConstants.GlobalConfig.isDebug() || WbxSdkConstants.Environment.PRO != environment;
        OIO.debug = WbxSdkConstants.GlobalConfig.isDebug() || WbxSdkConstants.Environment.PRO != environment;
        try {
            OIO oio = new OIO.Builder(getContext())
                    .baseUrl(environment.getBaseUrl())
                    .rewriteRequestBody(new WbxRewriteRequestBody(getContext()))
                    .rewriteResponseBody(new WbxRewriteResponseBody(getContext()))
                    .rewriteHeader(() -> new TreeMap<String, String>() {{
                        put("merchantId", KeyStorage.getInstance().getWallet().getMerchantId());
                        put("walletId", KeyStorage.getInstance().getWallet().getWalletId());
                        put("deviceNo", KeyStorage.getInstance().getDeviceNumber());
                        put("requestId", KeyStorage.getInstance().getRequestId());
                        put("Host", Uri.parse(environment.getBaseUrl()).getHost());
                        put("Accept-Language", "zh_CN");
                    }})
                    .oioHurlStack(connection -> {
                        if (connection instanceof HttpsURLConnection) {
                            // 请求可能改写为IP地址, 此时按接口域名校验证书
                            ((HttpsURLConnection) connection).setHostnameVerifier((hostname, sslSession) ->
                                    HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession)
                                            || HttpsURLConnection.getDefaultHostnameVerifier().verify(Uri.parse(environment.getBaseUrl()).getHost(), sslSession));
                        }
                    })
                    .responseBodyChecker(new WbxResponseBodyChecker())
                    .retryPolicy(new DefaultRetryPolicy(WbxSdkConstants.Http.getDefaultTimeoutToMillis().intValue(), 1, 1f))
                    .dns(WbxSdkConstants.Http.getDns())
                    .build();

            oioMap.put(environment.getBaseUrl(), oio);

            // Only the PRO environment sets up HTTPS DNS. It registers the base URL's host and the
            // hosts of the five page URLs taken from the environment.
            if (environment == WbxSdkConstants.Environment.PRO) {
                OIODnsResolver.DEFAULT.initByHttps(getContext(),
                        "YOUR_HTTPDNS_ACCOUNT_ID", "YOUR_HTTPDNS_TOKEN_ID",
                        "YOUR_HTTPDNS_SECRET",
                        new String[]{
                                Uri.parse(environment.getBaseUrl()).getHost(),
                                Uri.parse(environment.getPrivacyPolicyUrl()).getHost(),
                                Uri.parse(environment.getDirectionsForUseUrl()).getHost(),
                                Uri.parse(environment.getFreePasswordAgreementUrl()).getHost(),
                                Uri.parse(environment.getServiceAgreementUrl()).getHost(),
                                Uri.parse(environment.getPaymentCodeAgreementUrl()).getHost()
                        });
            }
        } catch (Exception e) {
            // A failed build is only printed. The environment is still returned, and getOIO gives
            // null for it.
            e.printStackTrace();
        }

        return environment;
    }

    /**
     * The JVM initializes this holder class on first use, so the singleton is created lazily and
     * only once.
     */
    public static final class Helper {
        private final static WbxNetwork INSTANCE = new WbxNetworkImpl();

        private Helper() {
        }
    }

    public static WbxNetwork getInstance() {
        return Helper.INSTANCE;
    }

    @Override
    public ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public Context getContext() {
        return WbxContext.getInstance().getApplicationContext();
    }

    @Override
    public OIO getOIO() {
        return oioMap.get(mEnvironmentDelegates.getValue().getBaseUrl());
    }

    @Override
    public boolean isPro() {
        return mEnvironmentDelegates.getValue().isPro();
    }

    public void setEnvironment(Environment environment) {
        mEnvironmentDelegates.setValue(environment);
    }

}

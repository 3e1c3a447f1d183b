/*
 * Serves as the base request and response body rewriter for the network layer: requests are
 * serialized to JSON text as they are and responses pass through unchanged, so subclasses can
 * override either step. It also loads the current merchant's certificate bytes from the app's
 * assets. The asset path is built from the directory found by getCerDirectory, and the bytes are
 * cached per merchant ID in a static map. The pointReport overloads log an error and send a
 * user-behavior tracking event with the request's URL, method, merchant ID and wallet ID.
 */
package com.fenretix.sdk.wepay.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Pair;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.platform.exception.ErrorCode;
import com.fenretix.sdk.wepay.utlis.DebugLogUtils;
import com.fenretix.sdk.wepay.utlis.PLogUtil;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.volley.oio.ProtectedRequest;
import com.fenretix.volley.oio.RewriteRequestBody;
import com.fenretix.volley.oio.RewriteResponseBody;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 基础的接口数据处理
 *
 */
public class BaseWbxRewriteBody implements RewriteRequestBody, RewriteResponseBody {

    /**
     * Static, so the cached certificate bytes are shared by every instance and kept for the life
     * of the process. Keys are merchant IDs, and only successful reads are stored.
     */
    public static final Map<String, byte[]> PK_CACHE = new HashMap<>();

    // 加密密钥的字段名
    public static final String DECRYPT_KEY = "encryptKey";

    private final Context context;

    public BaseWbxRewriteBody(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Sends the element's JSON text without any change.
     */
    @Override
    public String onRequestJsonElement(ProtectedRequest request, JsonElement jsonElement) {
        return jsonElement.toString();
    }

    /**
     * 解析商编的证书
     *
     * @param merchantId 商编ID
     * @return 证书数据
     */
    private InputStream decodePublicKey(String merchantId) {
        // For example, the directory "certs" with merchant "M1" opens "certs/M1.cer", and with no
        // directory the path is just "M1.cer". An empty merchant ID gives an empty file name, so
        // the path becomes the directory followed by a slash.
        String cerDirectory = getCerDirectory();
        final String certificateFileName = !TextUtils.isEmpty(merchantId) ? (merchantId + ".cer") : StringX.empty();
        final String openFilePath = !TextUtils.isEmpty(cerDirectory) ? (cerDirectory + "/" + certificateFileName) : certificateFileName;
        AssetManager assets = context.getAssets();
        DebugLogUtils.d(String.format("DecodePublicKey >>> cerDirectory=%s, merchantId=%s, openFilePath=%s", cerDirectory, certificateFileName, openFilePath));
        try {
            // The caller owns the returned stream; getX509Bytes closes it.
            return assets.open(openFilePath);
        } catch (Exception e) {
            // When the asset cannot be opened, a tracking event is sent and the method returns
            // null instead of throwing.
            UserBehaviorTrackService.point(
                    "", "商编证书获取失败",
                    null,
                    null,
                    MapX.toMap(new Pair[]{
                            new Pair<>("throwable", e),
                            new Pair<>("merchantId", merchantId)
                    })
            );
            PLogUtil.w("商编证书获取失败, 商编ID -> " + merchantId, e);
        }
        return null;
    }

    public void pointReport(ProtectedRequest request, ErrorCode errorCode, String merchantId, String walletId) {
        pointReport(request, errorCode, merchantId, walletId, null);
    }

    /**
     * The error code's description is used as the event name. Entries in value are merged after
     * the four standard keys, so a key such as "url" in value replaces the standard entry.
     */
    public void pointReport(ProtectedRequest request, ErrorCode errorCode, String merchantId, String walletId, Map<String, String> value) {
        PLogUtil.e(String.format("%s -> %s", request.uri().toString(), errorCode.getDesc()));
        Map<String, Object> params = MapX.toMap(new Pair[]{
                new Pair<>("url", request.uri().toString()),
                new Pair<>("method", request.method()),
                new Pair<>("merchantId", merchantId),
                new Pair<>("walletId", walletId)
        });
        if (value != null) {
            params.putAll(value);
        }
        UserBehaviorTrackService.point(StringX.empty(), errorCode.getDesc(), null, null, params);
    }

    public void pointReport(ProtectedRequest request, String desc, String merchantId, String walletId) {
        pointReport(request, desc, merchantId, walletId, null);
    }


    /**
     * Works like the ErrorCode overload, except that the given text is used both as the log
     * message and as the event name.
     */
    public void pointReport(ProtectedRequest request, String desc, String merchantId, String walletId, Map<String, String> value) {
        PLogUtil.e(String.format("%s -> %s", request.uri().toString(), desc));
        Map<String, Object> params = MapX.toMap(new Pair[]{
                new Pair<>("url", request.uri().toString()),
                new Pair<>("method", request.method()),
                new Pair<>("merchantId", merchantId),
                new Pair<>("walletId", walletId)
        });
        if (value != null) {
            params.putAll(value);
        }
        UserBehaviorTrackService.point(StringX.empty(), desc, null, null, params);
    }

    /**
     * 常规的对响应数据进行处理
     *
     * @param request     请求对象
     * @param jsonElement 处理后的Response
     * @return 数据
     */
    @Override
    public JsonElement onResponseJson(ProtectedRequest request, JsonElement jsonElement) throws Exception {
        // Returns the parsed element unchanged.
        return jsonElement;
    }

    /**
     * The merchant ID is read again on each call, so after a wallet switch the lookup uses a
     * different cache entry.
     */
    public byte[] getX509Bytes() {
        String merchantId = KeyStorage.getInstance().getWallet().getMerchantId();
        byte[] x509Bytes = PK_CACHE.get(merchantId);

        // On a cache miss the certificate is read from assets. If opening or reading fails, the
        // exception is printed, nothing is cached and null is returned, so the next call tries
        // again.
        if (x509Bytes == null) {
            InputStream publicKeyInputStream = null;
            try {
                publicKeyInputStream = decodePublicKey(merchantId);
                // The whole stream is read until end of stream before it is cached.
                ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = publicKeyInputStream.read(buffer)) != -1) {
                    byteOutput.write(buffer, 0, len);
                }
                x509Bytes = byteOutput.toByteArray();
                PK_CACHE.put(merchantId, x509Bytes);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not reading succeeded, and closes the asset stream when one was
                // opened.
                ObjectX.autoClose(publicKeyInputStream);
            }
        }
        return x509Bytes;
    }

    /**
     * 获取商编证书的地址
     *
     * @return 地址
     */
    private String getCerDirectory() {
        // The directory is chosen in this order: GlobalConfig, then meta-data
        // "com.fenretix:android-webox:cert-dir", then meta-data "certificateDirectory". If reading
        // meta-data throws, the GlobalConfig value is returned.
        String certificateDirectory = WbxSdkConstants.GlobalConfig.getCertificateDirectory();
        try {
            // GET_META_DATA is needed for applicationInfo.metaData to be filled in.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (TextUtils.isEmpty(certificateDirectory)) {
                certificateDirectory = applicationInfo.metaData.getString("com.fenretix:android-webox:cert-dir");
            }
            if (TextUtils.isEmpty(certificateDirectory)) {
                certificateDirectory = applicationInfo.metaData.getString("certificateDirectory");
            }
        } catch (Exception e) {
            UserBehaviorTrackService.point(
                    "", "商编证书获取失败",
                    null,
                    null,
                    MapX.toMap(new Pair[]{
                            new Pair<>("throwable", e)
                    })
            );
            PLogUtil.w(e.getMessage());
        }
        return certificateDirectory;
    }
}

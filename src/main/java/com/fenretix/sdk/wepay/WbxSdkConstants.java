/*
 * Holds process-wide SDK settings. The single enum constant tracks the selected Environment and
 * pushes each real change to the network layer. Nested static classes keep independent static
 * values: HTTP timeout and DNS, global UI and behavior flags, file locations, and a WebView event
 * name. Environment maps each deployment stage to its gateway base URL and agreement page URLs.
 * WbxCustomPermission builds the styled permission explanation texts and joins several of them
 * into one numbered message. Mutable settings are stored in Delegates holders, and nothing here
 * enforces a call order; readers see whatever was last set.
 */
package com.fenretix.sdk.wepay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.permissions.PermissionGroup;
import com.fenretix.sdk.wepay.interfaces.CustomPermission;
import com.fenretix.sdk.wepay.network.WbxDnsResolver;
import com.fenretix.sdk.wepay.network.WbxNetwork;
import com.fenretix.sdk.wepay.network.WbxNetworkImpl;
import com.fenretix.sdk.wepay.utlis.PLogUtil;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.utils.function.Function;
import com.fenretix.utils.property.Delegates;
import com.fenretix.volley.oio.Dns;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 全局常量
 */
public enum WbxSdkConstants {

    /**
     * The only constant, so the enum acts as a singleton for the environment state below.
     */
    INSTANCE;

    /**
     * Starts at PRO. The second argument is a predicate that returns false for every pair. The
     * third argument acts only when the value actually changes to a non-null one, and it casts
     * WbxNetwork.getInstance() to WbxNetworkImpl, so that instance must be a WbxNetworkImpl.
     */
    private final Delegates<Environment> K_ENVIRONMENT_DELEGATE = new Delegates<>(Environment.PRO,
            (oldValue, newValue) -> false,
            (oldValue, newValue) -> {
                    if (oldValue != newValue && newValue != null) {
                        ((WbxNetworkImpl) WbxNetwork.getInstance()).setEnvironment(newValue);
                    }
            });

    public boolean isTestEnvironment() {
        // True for DEV, QA and UAT; only PRO counts as production.
        return getEnvironment() != Environment.PRO;
    }

    public Environment getEnvironment() {
        return K_ENVIRONMENT_DELEGATE.getValue();
    }

    /**
     * Setting the value already held leaves the network layer untouched, because the listener
     * compares old and new values.
     */
    public void setEnvironment(Environment environment) {
        K_ENVIRONMENT_DELEGATE.setValue(environment);
    }

    // <editor-fold desc="环境配置">

    /**
     * 环境配置
     */
    public enum Environment {

        DEV("https://dev-gateway.paysdk.example/",
                "https://dev-portal.paysdk.example/agreement/privacyPolicy.html",
                "https://dev-portal.paysdk.example/agreement/serviceAgreement.html",
                "https://dev-portal.paysdk.example/agreement/paymentCodeAgreement.html",
                "https://dev-portal.paysdk.example/agreement/directionsForUse.html",
                "https://dev-portal.paysdk.example/agreement/avoidSecretAuthorization.html"),
        QA("https://qa-gateway.paysdk.example/",
                "https://qa-portal.paysdk.example/agreement/privacyPolicy.html",
                "https://qa-portal.paysdk.example/agreement/serviceAgreement.html",
                "https://qa-portal.paysdk.example/agreement/paymentCodeAgreement.html",
                "https://qa-portal.paysdk.example/agreement/directionsForUse.html",
                "https://qa-portal.paysdk.example/agreement/avoidSecretAuthorization.html"),
        UAT("https://uat-gateway.paysdk.example/",
                "https://uat-portal.paysdk.example/agreement/privacyPolicy.html",
                "https://uat-portal.paysdk.example/agreement/serviceAgreement.html",
                "https://uat-portal.paysdk.example/agreement/paymentCodeAgreement.html",
                "https://uat-portal.paysdk.example/agreement/directionsForUse.html",
                "https://uat-portal.paysdk.example/agreement/avoidSecretAuthorization.html"),
        PRO("https://gateway.paysdk.example/",
                "https://portal.paysdk.example/agreement/privacyPolicy.html",
                "https://portal.paysdk.example/agreement/serviceAgreement.html",
                "https://portal.paysdk.example/agreement/paymentCodeAgreement.html",
                "https://portal.paysdk.example/agreement/directionsForUse.html",
                "https://portal.paysdk.example/agreement/avoidSecretAuthorization.html");

        /**
         * Parsing is case-insensitive through Locale.ROOT, so "uat" gives UAT regardless of device
         * language. Unknown names such as "staging", and null (whose toUpperCase throws), are
         * caught, logged and mapped to PRO, so this method never returns null.
         */
        public static Environment toEnum(String environment) {
            try {
                return Environment.valueOf(environment.toUpperCase(Locale.ROOT));
            } catch (Throwable throwable) {
                PLogUtil.w(String.format("Cannot be convert '%s' to %s enum", environment, Environment.class.getSimpleName()));
                return Environment.PRO;
            }
        }

        private final String baseUrl;
        private final String privacyPolicyUrl;
        private final String serviceAgreementUrl;
        private final String paymentCodeAgreementUrl;
        private final String directionsForUseUrl;
        private final String freePasswordAgreementUrl;

        /**
         * Arguments are positional; the sixth is stored as freePasswordAgreementUrl and returned
         * by getFreePasswordAgreementUrl.
         */
        Environment(String baseUrl,
                    String privacyPolicyUrl,
                    String serviceAgreementUrl,
                    String paymentCodeAgreementUrl,
                    String directionsForUseUrl,
                    String freePasswordAgreementUrl) {
            this.baseUrl = baseUrl;
            this.privacyPolicyUrl = privacyPolicyUrl;
            this.serviceAgreementUrl = serviceAgreementUrl;
            this.paymentCodeAgreementUrl = paymentCodeAgreementUrl;
            this.directionsForUseUrl = directionsForUseUrl;
            this.freePasswordAgreementUrl = freePasswordAgreementUrl;
        }

        public boolean isPro() {
            return this == Environment.PRO;
        }

        /**
         * Every base URL ends with a slash, so relative paths can be appended directly.
         */
        public String getBaseUrl() {
            return baseUrl;
        }

        public String getDirectionsForUseUrl() {
            return directionsForUseUrl;
        }

        public String getFreePasswordAgreementUrl() {
            return freePasswordAgreementUrl;
        }

        public String getPaymentCodeAgreementUrl() {
            return paymentCodeAgreementUrl;
        }

        public String getPrivacyPolicyUrl() {
            return privacyPolicyUrl;
        }

        public String getServiceAgreementUrl() {
            return serviceAgreementUrl;
        }
    }

    // </editor-fold>

    // <editor-fold desc="定制权限">

    /**
     * 定制权限
     */
    public static final class WbxCustomPermission implements CustomPermission {

        @Override
        public SpannableStringBuilder getDeniedHint(@NonNull PermissionGroup permissionGroup) {
            // Each denied hint follows the same pattern: the permission name in bold, the feature
            // that uses it, the phrase for "deny and don't ask again" in bold italic, then what
            // stops working. Only CAMERA, STORAGE, LOCATION, PHONE and MICROPHONE are covered.
            if (permissionGroup == PermissionGroup.CAMERA) {
                final SpannableStringBuilder message = new SpannableStringBuilder();
                message.append(AndroidX.getSpan("相机权限", new StyleSpan(Typeface.BOLD)));
                message.append("将在人像支付与认证以及OCR证件扫描相关功能中使用，选择");
                message.append(AndroidX.getSpan("拒绝(禁止)且不再询问", new StyleSpan(Typeface.BOLD_ITALIC)));
                message.append("相关功能将不再支持");
                return message;
            } else if (permissionGroup == PermissionGroup.STORAGE) {
                final SpannableStringBuilder message = new SpannableStringBuilder();
                message.append(AndroidX.getSpan("读写手机存储权限", new StyleSpan(Typeface.BOLD)));
                message.append("将在OCR文件以及其它临时文件读写相关功能中使用，选择");
                message.append(AndroidX.getSpan("拒绝(禁止)且不再询问", new StyleSpan(Typeface.BOLD_ITALIC)));
                message.append("部分功能将不再支持");
                return message;
            } else if (permissionGroup == PermissionGroup.LOCATION) {
                final SpannableStringBuilder message = new SpannableStringBuilder();
                message.append(AndroidX.getSpan("定位权限", new StyleSpan(Typeface.BOLD)));
                message.append("将在错误信息采集相关功能中使用，选择");
                message.append(AndroidX.getSpan("拒绝(禁止)且不再询问", new StyleSpan(Typeface.BOLD_ITALIC)));
                message.append("将不再获取该权限数据");
                return message;
            } else if (permissionGroup == PermissionGroup.PHONE) {
                final SpannableStringBuilder message = new SpannableStringBuilder();
                message.append(AndroidX.getSpan("获取手机信息权限", new StyleSpan(Typeface.BOLD)));
                message.append("将在错误信息采集相关功能中使用，选择");
                message.append(AndroidX.getSpan("拒绝(禁止)且不再询问", new StyleSpan(Typeface.BOLD_ITALIC)));
                message.append("将不再获取该权限数据");
                return message;
            } else if (permissionGroup == PermissionGroup.MICROPHONE) {
                final SpannableStringBuilder message = new SpannableStringBuilder();
                message.append(AndroidX.getSpan("录音权限", new StyleSpan(Typeface.BOLD)));
                message.append("将在网页收银台相关功能中使用，选择");
                message.append(AndroidX.getSpan("拒绝(禁止)且不再询问", new StyleSpan(Typeface.BOLD_ITALIC)));
                message.append("相关功能将不再支持");
                return message;
            }
            // Any other group, including SMS, has no denied hint; toHintMessage skips null
            // results.
            return null;
        }

        @Override
        public SpannableStringBuilder getNeverHint(@NonNull PermissionGroup permissionGroup) {
            // Here the feature text comes first and the bold permission name last. This method
            // covers only CAMERA, STORAGE and SMS, a different set from getDeniedHint.
            if (permissionGroup == PermissionGroup.CAMERA) {
                final SpannableStringBuilder message = new SpannableStringBuilder();
                message.append("人像支付与认证以及OCR证件扫描相关功能需要使用");
                message.append(AndroidX.getSpan("相机权限", new StyleSpan(Typeface.BOLD)));
                return message;
            } else if (permissionGroup == PermissionGroup.STORAGE) {
                final SpannableStringBuilder message = new SpannableStringBuilder();
                message.append("OCR文件以及其它临时文件读写相关功能需要使用");
                message.append(AndroidX.getSpan("读写手机存储权限", new StyleSpan(Typeface.BOLD)));
                return message;
            } else if (permissionGroup == PermissionGroup.SMS) {
                final SpannableStringBuilder message = new SpannableStringBuilder();
                message.append("获取支付短信验证码需要使用");
                message.append(AndroidX.getSpan("短信权限", new StyleSpan(Typeface.BOLD)));
                return message;
            }
            return null;
        }

        public static CharSequence toHintMessage(@NonNull List<PermissionGroup> groups,
                                                 @NonNull Function<PermissionGroup, CharSequence> apply) {
            // Returns null only when no function is given; an empty or fully skipped list still
            // returns an empty builder.
            if (apply == null) {
                return null;
            }
            int sequence = 0;
            final SpannableStringBuilder message = new SpannableStringBuilder();
            for (int index = 0; index < groups.size(); index++) {
                final PermissionGroup permissionGroup = groups.get(index);
                // Null entries and DEFAULT are skipped without calling the function.
                if (permissionGroup == null || permissionGroup == PermissionGroup.DEFAULT) {
                    continue;
                }
                final CharSequence rejectionPopup = apply.apply(permissionGroup);
                // TextUtils.isEmpty treats null as empty, so groups the function does not cover
                // add nothing.
                if (!TextUtils.isEmpty(rejectionPopup)) {
                    // Numbering depends on the list size, skipped entries included. For example,
                    // [CAMERA, STORAGE] with getDeniedHint gives "1. " plus the camera text, a
                    // newline, then "2. " plus the storage text, with no newline after the last
                    // index.
                    if (groups.size() > 1) {
                        sequence++;
                        message.append(String.valueOf(sequence)).append(". ");
                    }
                    message.append(rejectionPopup);
                    if (index < groups.size() - 1) {
                        message.append("\n");
                    }
                }
            }
            // Grey is applied over the whole text on top of the bold spans. With
            // SPAN_INCLUSIVE_EXCLUSIVE, text inserted later at the start takes the colour, while
            // text appended at the end does not.
            message.setSpan(new ForegroundColorSpan(Color.parseColor("#444444")),
                    0,
                    message.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return message;
        }
    }

    // </editor-fold>

    // <editor-fold desc="网络相关">

    /**
     * 网络相关配置
     */
    public static final class Http {

        // <editor-fold desc="全局超时时间">

        private static final Delegates<Long> K_TIMEOUT_SECONDS_DELEGATE = new Delegates<>(
                30L,
                (oldValue, newValue) -> newValue > 10);

        /**
         * 获取默认超时时间（毫秒）
         *
         * @return 默认超时时间（毫秒）
         */
        @NonNull
        public static Long getDefaultTimeoutToMillis() {
            // With the default of 30 seconds this returns 30000.
            return TimeUnit.SECONDS.toMillis(getTimeoutSeconds());
        }

        /**
         * 获取默认超时时间（秒数）
         *
         * @return 默认超时时间（秒数）
         */
        public static long getTimeoutSeconds() {
            return K_TIMEOUT_SECONDS_DELEGATE.getValue();
        }

        /**
         * 设置默认超时时间（秒数）
         *
         * @param defaultTimeoutSeconds 默认超时时间（秒数）
         */
        public static void setTimeoutSeconds(int defaultTimeoutSeconds) {
            // The int is widened to long before storage. The holder was created with the predicate
            // newValue > 10, which is false for 5 or 10 and true for 30.
            K_TIMEOUT_SECONDS_DELEGATE.setValue((long) defaultTimeoutSeconds);
        }

        // </editor-fold>

        // <editor-fold desc="DNS">

        private static final Delegates<Dns> K_DNS_DELEGATE = new Delegates<>(WbxDnsResolver.DEFAULT);

        /**
         * 获取 {@link Dns DNS}, 默认为 {@link WbxDnsResolver#DEFAULT}
         *
         * @return {@link Dns DNS}
         */
        @NonNull
        public static Dns getDns() {
            // Never null, because setDns replaces null with WbxDnsResolver.DEFAULT.
            return K_DNS_DELEGATE.getValue();
        }

        /**
         * 设置 {@link Dns DNS}, 为空时默认为 {@link WbxDnsResolver#DEFAULT}
         *
         * @param dns {@link Dns DNS}.
         */
        public static void setDns(@Nullable Dns dns) {
            K_DNS_DELEGATE.setValue(dns == null ? WbxDnsResolver.DEFAULT : dns);
        }

        // </editor-fold>
    }

    // </editor-fold>

    // <editor-fold desc="全局配置">

    /**
     * 全局配置
     */
    public static final class GlobalConfig {

        // <editor-fold desc="SDK调试">


        private static final Delegates<Boolean> K_DEBUG_DELEGATE = new Delegates<>(false);

        /**
         * Each flag below is a separate Delegates holder with its own default: debug false, easy
         * passwords allowed, sensitive permissions disabled, and the toolbar gradient corner
         * radius disabled.
         */
        public static boolean isDebug() {
            return K_DEBUG_DELEGATE.getValue();
        }

        public static void setDebug(boolean debug) {
            K_DEBUG_DELEGATE.setValue(debug);
        }

        // </editor-fold>

        // <editor-fold desc="是否可以输入简单密码">
        private static final Delegates<Boolean> K_ALLOW_EASY_PASSWORD = new Delegates<>(Boolean.TRUE);

        public static boolean isAllowEasyPassword() {
            return K_ALLOW_EASY_PASSWORD.getValue();
        }

        public static void setAllowEasyPassword(boolean allowEasyPassword) {
            K_ALLOW_EASY_PASSWORD.setValue(allowEasyPassword);
        }
        // </editor-fold>

        // <editor-fold desc="是否禁用敏感权限">
        private static final Delegates<Boolean> K_DISABLE_SENSITIVE_PERMISSIONS = new Delegates<>(Boolean.TRUE);


        public static boolean isDisableSensitivePermissions() {
            return K_DISABLE_SENSITIVE_PERMISSIONS.getValue();
        }

        public static void setDisableSensitivePermissions(boolean disableSensitivePermissions) {
            K_DISABLE_SENSITIVE_PERMISSIONS.setValue(disableSensitivePermissions);
        }

        // </editor-fold>

        // <editor-fold desc="是否禁用标题栏渐变背景圆角">


        private static final Delegates<Boolean> K_DISABLE_TOOLBAR_GRADIENT_DRAWABLE_CORNER_RADIUS = new Delegates<>(Boolean.TRUE);

        public static boolean isDisableToolbarGradientDrawableCornerRadius() {
            return K_DISABLE_TOOLBAR_GRADIENT_DRAWABLE_CORNER_RADIUS.getValue();
        }

        public static void setDisableToolbarGradientDrawableCornerRadius(boolean disableToolbarGradientDrawableCornerRadius) {
            K_DISABLE_TOOLBAR_GRADIENT_DRAWABLE_CORNER_RADIUS.setValue(disableToolbarGradientDrawableCornerRadius);
        }

        // </editor-fold>

        // <editor-fold desc="证书目录">


        private static final Delegates<String> K_CERTIFICATE_DIRECTORY_DELEGATE = new Delegates<>(StringX.empty());

        /**
         * The initial value comes from StringX.empty(); the getter returns whatever was last
         * stored.
         */
        public static String getCertificateDirectory() {
            return K_CERTIFICATE_DIRECTORY_DELEGATE.getValue();
        }

        /**
         * The value is stored as given, with no check for null.
         */
        public static void setCertificateDirectory(String certificateDirectory) {
            K_CERTIFICATE_DIRECTORY_DELEGATE.setValue(certificateDirectory);
        }

        // </editor-fold>

        // <editor-fold desc="不需要页面适配的 Activity">

        private static final Set<Class<? extends Activity>> K_NOT_REQUIRED_SCREEN_ADAPT_LIST = new HashSet<>();

        public static void addNotRequiredScreenAdapt(Class<? extends Activity> activityClass) {
            // The backing HashSet ignores classes already added, and nothing here synchronizes
            // access to it.
            K_NOT_REQUIRED_SCREEN_ADAPT_LIST.add(activityClass);
        }

        public static void addNotRequiredScreenAdapt(Set<Class<? extends Activity>> activityClassList) {
            K_NOT_REQUIRED_SCREEN_ADAPT_LIST.addAll(activityClassList);
        }

        public static Collection<Class<? extends Activity>> getNotRequiredScreenAdaptList() {
            // Returns the stored set itself, not a copy, so changes made through the returned
            // collection alter the shared state.
            return K_NOT_REQUIRED_SCREEN_ADAPT_LIST;
        }

        // </editor-fold>

        // <editor-fold desc="是否禁用提示框的返回键">

        private static final Delegates<Boolean> K_DISABLE_BACK_PRESSED_ON_LOADING_TIP = new Delegates<>(false);

        /**
         * This getter and setDisableBackPressedOnLoadingTip have different names but read and
         * write the same holder, which defaults to false.
         */
        public static boolean isDisableBackKeyOnLoadingTip() {
            return K_DISABLE_BACK_PRESSED_ON_LOADING_TIP.getValue();
        }

        public static void setDisableBackPressedOnLoadingTip(boolean disableBackPressedOnLoadingTip) {
            K_DISABLE_BACK_PRESSED_ON_LOADING_TIP.setValue(disableBackPressedOnLoadingTip);
        }

        // </editor-fold>

        // <editor-fold desc="返回键关闭提示框的次数">

        private static final Delegates<Integer> K_BACK_PRESSED_LIMIT_COUNT_ON_LOADING_TIP = new Delegates<>(1);

        /**
         * Paired with setBackPressedLimitCountOnLoadingTip through one holder with a default of 1.
         */
        public static int getBackKeyLimitCountOnLoadingTip() {
            return K_BACK_PRESSED_LIMIT_COUNT_ON_LOADING_TIP.getValue();
        }

        public static void setBackPressedLimitCountOnLoadingTip(int backPressedLimitCountOnLoadingTip) {
            K_BACK_PRESSED_LIMIT_COUNT_ON_LOADING_TIP.setValue(backPressedLimitCountOnLoadingTip);
        }

        // </editor-fold>

        // <editor-fold desc="应用标识">

        private static final Delegates<String> K_APP_IDENTIFIES = new Delegates<>("");


        /**
         * The value is stored and returned as given, with no check.
         */
        public static String getAppIdentifies() {
            return K_APP_IDENTIFIES.getValue();
        }

        public static void setAppIdentifies(String appIdentifies) {
            K_APP_IDENTIFIES.setValue(appIdentifies);
        }

        // </editor-fold>
    }

    // </editor-fold>

    // <editor-fold desc="全局路径配置">

    /**
     * 全局路径配置
     */
    public static final class FileConfig {

        /**
         * 单个文件最大长度为 100K
         */
        public static final long MAX_FILE_LENGTH = 100L * 1024L;

        /**
         * 获取图片数据存放目录
         *
         * @param context 上下文
         * @return 图片数据存放
         */
        public static File getImageDataFile(@NonNull Context context) {
            // java.io.File resolves the child "/images/" under the files directory, not at the
            // filesystem root. The directory is created on every call, mkdirs' result is ignored,
            // and the File is returned even if it does not exist.
            final File files = new File(context.getFilesDir(), "/images/");
            files.mkdirs();
            return files;
        }
    }

    // </editor-fold>

    // <editor-fold desc="WebView 配置">
    public static final class WebViewFlag {
        /**
         * 返回事件名称
         */
        public static final String WEB_VIEW_BACK_EVENTS = "walletEvents";
    }
    // </editor-fold>

}

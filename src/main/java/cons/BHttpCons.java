package cons;

import com.jallalia.lib.bean.BeanResponse;
import com.jallalia.lib.bean.SystemConfig;
import com.jallalia.lib.http.AddrApi;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * 服务器地址存放位置
 */
public class BHttpCons {
    /**
     * These final strings are compile-time constants, so callers keep their own copies; changing
     * one means recompiling the callers.
     */
    public static final String HTTP_IP = "";
    /** 单个短链请求地址 */
    public static final String HTTP_ADDR_SX = "";
    /** 微信  */
    public static final String HTTP_ADDR_WEB_LOGIN = "";
    /** 加密使用的公钥地址  */
    public static final String HTTP_ADDR_SECRET = "";
    /** 线下单个赛事对应的地址 */
    public static final String HTTP_ADDR_OFFLINE = "";
    /** 线下赛事走的长连接地址 */
    public static final String HTTP_ADDR_OEPN = "";
    /** 钱包地址 */
    public static final String HTTP_ADDR_WALLET = "";
    /** 客服功能  */
    public static final String HTTP_ADDR_CUSTOMER_SEV = "";
    /** 数据分析跳转的地址 */
    public static final String HTTP_ADDR_ANALYSIS = "";
    /** 电竞、单个体育走的长链接地址 */
    public static final String HTTP_ADDR_SM = "";
    /** 大体育走的长链接地址 */
    public static final String HTTP_ADDR_LONG_SERVICE = "";
    /** 联盟服务器地址 */
    public static final String HTTP_ADDR_UNION = "";
    /** sass服务器地址 */
    public static final String SASS_HTTP_ADDR = "https://api.example";

    /** 入口服务IP */
    public static final String[] HTTP_ENTRANCE_SERVICES = local(new String[]{
            "http://203.0.113.1:8989",
            "http://203.0.113.2:8989",
            "http://203.0.113.3:8989",
            "http://203.0.113.4:8989",
            "http://203.0.113.5:8989",
            "http://203.0.113.6:8989"
    });

    /**sass服务器地址*/
    public static final String [] HTTP_SASS_SERVICES = local(new String[]{
            "http://203.0.113.4:8989",
            "http://203.0.113.5:8989",
            "http://203.0.113.6:8989"
    });

    /** The system property app.server, where set, stands for every fixed address (a server on this machine). */
    public static String localServer() {
        return System.getProperty("app.server");
    }

    private static String[] local(String[] fixed) {
        String server = localServer();
        return server == null ? fixed : new String[]{server};
    }

    /** 云文件服务地址 */
    public static final String[] CLOUD_FILE_SERVICE = {
            "https://files11.example/files",
            "https://files22.example/files",
            "https://files-cos.example/files",
            "http://203.0.113.7/files/files"
    };

    /** 底层服务器地址 */
    public static String HTTP_GET_SERVICE_ADD = "";
    /** 入口服务地址 */
    public static String HTTP_GET_ENTRANCE_ADD = "";
    /** Sass服务地址  */
    public static String HTTP_GET_SASS_ADD = "";
    /** 短链服务地址 */
    public static String[] HTTP_SHORT_SERVICES = new String[0];
    /** 短链的IP地址 */
    public static String HTTP_GET_SHORT_ADDR = "";
    /** 线下地址 */
    public static String HTTP_GET_OFFLINE_ADDR = "";
    /** 长链地址  */
    public static String HTTP_GET_WEBSOCKET_ADDR = "";
    /** 我方进行充值提现获取订单的地址 */
    public static String HTTP_GET_OURPAY_ADDR = "";
    /** 所有OpenApi的都走这个地址 */
    public static String HTTP_GET_OPENAPI_ADDR = "";
    /** 数据分析地址 */
    public static String HTTP_GET_ANALYSIS_ADDR = "";
    /** 单个电竞走的地址 */
    public static String HTTP_GET_SM_ADDR = "";
    /** 大体育走的地址 */
    public static String HTTP_GET_LONG_SERVICE_ADDR = "";
    /** 实时走的长链接地址 */
    public static String HTTP_GET_SX_ADDR = "";
    /** 微信使用的地址 */
    public static String HTTP_GET_WEB_ADDR = "";
    /** 联盟地址 */
    public static String HTTP_GET_UNION_ADDR = "";
    /** 游戏地址  */
    public static String HTTP_GET_GAME_ADDR = "";

    /** Key of the last configuration getSystemConfig fetched, and that configuration. */
    private static Long sSystemConfigKey = null;
    private static SystemConfig sSystemConfig = null;

    /**
     * 获取系统配置: requests system_func/get on the calling thread (callers run it off the main
     * thread) and returns the configuration, or null when there is none. A non-null key that matches
     * the key of the last fetch answers from that fetch without a request. onSuccess gets the
     * configuration, onEmpty runs when a successful reply holds none, onError when the request fails
     * or the server answers with another code than 200.
     */
    public static synchronized SystemConfig getSystemConfig(Long key,
                                                            Function1<? super SystemConfig, Unit> onSuccess,
                                                            Function0<Unit> onEmpty,
                                                            Function0<Unit> onError) {
        if (key != null && key.equals(sSystemConfigKey) && sSystemConfig != null) {
            onSuccess.invoke(sSystemConfig);
            return sSystemConfig;
        }
        BeanResponse<SystemConfig> response;
        try {
            response = AddrApi.getInstance().provideAppService().systemFunc().blockingFirst();
        } catch (Exception e) {
            onError.invoke();
            return null;
        }
        if (response == null || response.getCode() != 200) {
            onError.invoke();
            return null;
        }
        SystemConfig config = response.getData();
        if (config == null) {
            onEmpty.invoke();
            return null;
        }
        sSystemConfigKey = key;
        sSystemConfig = config;
        onSuccess.invoke(config);
        return config;
    }
}

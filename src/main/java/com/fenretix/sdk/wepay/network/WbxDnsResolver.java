/*
 * Resolves host names for the HTTP stack. It first queries a fixed list of DNS servers through
 * dnsjava classes loaded by reflection, then falls back to OIODnsResolver. Failed URL rewrites
 * call runSwitchResolver, which counts failures; once the count reaches MAX_TIMES, the reflective
 * query is skipped and each lookup goes straight to the fallback. This state is static, so every
 * instance shares it.
 */
package com.fenretix.sdk.wepay.network;

import com.fenretix.dns.OIODnsResolver;
import com.fenretix.sdk.wepay.utlis.DebugLogUtils;
import com.fenretix.utils.extentions.ClassX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.volley.oio.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 自定义DNS域名解析器
 *
 */
public final class WbxDnsResolver implements Dns {

    /**
     * When true, lookup skips the reflective query. It is written under the class lock and read
     * without it; volatile makes the latest write visible to lookup.
     */
    private static volatile boolean enableOioDnsResolver = false;
    private static volatile long lastTriggerDateTime = 0;
    private static volatile long currentNetworkFailureNumberTimes = 0;
    private static final int MAX_TIMES = 2;
    private static final long INTERVAL_DATE_TIME  = 1000 * 60 * 15;

    private static transient Object CACHE;

    public static final WbxDnsResolver DEFAULT = new WbxDnsResolver(
            new String[]{"223.5.5.5", "119.29.29.29", "223.6.6.6", "182.254.116.116"}
    );

    private final String[] dns;
    public WbxDnsResolver(String[] dns) {
        this.dns = dns;
    }

    /**
     * Failures are counted for as long as each new one comes within 15 minutes of the previous
     * one, and a gap of 15 minutes or more resets the count to 0. For example, failures at 0 and 5
     * minutes give counts 1 and 2, which turns the switch on. A third failure at 25 minutes resets
     * the count to 0 and turns the switch off.
     */
    public static void runSwitchResolver() {
        synchronized (WbxDnsResolver.class) {
            if (lastTriggerDateTime <= 0) {
                currentNetworkFailureNumberTimes += 1;
            }
            else if (System.currentTimeMillis() - lastTriggerDateTime < INTERVAL_DATE_TIME) {
                currentNetworkFailureNumberTimes += 1;
            } else {
                currentNetworkFailureNumberTimes = 0;
            }
            enableOioDnsResolver = currentNetworkFailureNumberTimes >= MAX_TIMES;
            lastTriggerDateTime = System.currentTimeMillis();
        }
        DebugLogUtils.d("WBX-DNS", String.format(Locale.CHINA, "Current network failure number times = %d", currentNetworkFailureNumberTimes), null);
    }
    /**
     * 仅仅支持IPV4地址
     */
    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        if (!enableOioDnsResolver) {
            // The cache object is created once and then reused by every later lookup.
            if (CACHE == null) {
                try {
                    CACHE = ClassX.newInstance("org.xbill.DNS.Cache");
                } catch (Exception e) {
                    DebugLogUtils.w("WBX-DNS", e + e.getMessage(), null);
                }
            }

            try {
                // Probing for java.time.Duration makes the reflective path throw on runtimes that
                // lack that class, so lookup falls back to OIODnsResolver there.
                Class.forName("java.time.Duration");
                Object lookup = ClassX.newInstance("org.xbill.DNS.Lookup", new Class[]{String.class, int.class, int.class}, new Object[]{host, 1, 1});
                Object resolver = ClassX.newInstance("org.xbill.DNS.ExtendedResolver", new Class[]{String[].class}, new Object[]{dns});
                ClassX.method(lookup, "setResolver", new Class[]{Class.forName("org.xbill.DNS.Resolver")}, new Object[]{resolver});
                ClassX.method(lookup, "setCache", new Class[]{Class.forName("org.xbill.DNS.Cache")}, new Object[]{CACHE});
                Object[] runs = (Object[]) ClassX.method(lookup, "run");
                Integer result = (Integer)ClassX.method(lookup, "getResult");
                // Addresses are returned only when getResult is 0 and at least one record yields
                // an InetAddress. Otherwise control falls through to the fallback.
                if (result != null && result.equals(0)) {
                    if (runs != null) {
                        List<InetAddress> resolveList = ListX.mapNotNull(Arrays.asList(runs), run -> {
                            try {
                                return (InetAddress) ClassX.method(run, "getAddress");
                            } catch (Exception e) {
                                DebugLogUtils.w("DNS", e + e.getMessage(), null);
                            }
                            return null;
                        });

                        if (!resolveList.isEmpty()) {
                            DebugLogUtils.d("WBX-DNS", String.format(Locale.CHINA, "The address resolved list: %s", resolveList), null);
                            return resolveList;
                        }
                    }
                }
            } catch (Exception e) {
                DebugLogUtils.w("WBX-DNS", e + e.getMessage(), null);
            }
        }

        // Reached when the switch is on, when the reflective query throws, or when it resolved no
        // address.
        return OIODnsResolver.DEFAULT.lookup(host);
    }

    @Override
    public void onRewriteUrlException(Exception e) {
        runSwitchResolver();
    }
}

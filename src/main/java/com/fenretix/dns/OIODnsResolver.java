/*
 * Resolves host names through InetAddress.getAllByName and keeps each answer in a map shared
 * through the single DEFAULT instance. lookup serves from the map first and resolves only on a
 * miss. initByHttps fills the map ahead of time on a background thread, and onRewriteUrlException
 * empties it so the next lookups resolve afresh.
 */
package com.fenretix.dns;

import android.content.Context;
import android.util.Log;

import com.fenretix.volley.oio.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The system resolver with a cache. initByHttps names the hosts to resolve ahead; the HTTP DNS
 * service it is configured for is not called here (stand-in): the hosts are pre-resolved through
 * the system resolver.
 */
public final class OIODnsResolver implements Dns {

    /**
     * When true, successful resolutions and failed pre-resolutions are logged under the tag
     * OIO-DNS.
     */
    public static boolean debug = false;

    public static final OIODnsResolver DEFAULT = new OIODnsResolver();

    /**
     * Entries never expire on their own; a failed resolution throws before put, so failures are
     * never cached and are retried on the next lookup.
     */
    private final Map<String, List<InetAddress>> cache = new ConcurrentHashMap<>();

    private OIODnsResolver() {
    }

    public void initByHttps(Context context, String accountId, String tokenId, String secret, String[] hosts) {
        // Each call makes its own single-thread executor; calling shutdown right after execute
        // lets that thread end once the hosts are done, without blocking the caller.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            for (String host : hosts) {
                try {
                    lookup(host);
                } catch (UnknownHostException e) {
                    if (debug) {
                        Log.d("OIO-DNS", "Cannot resolve " + host);
                    }
                }
            }
        });
        executor.shutdown();
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        List<InetAddress> cached = cache.get(host);
        if (cached != null) {
            return cached;
        }
        List<InetAddress> addresses = Arrays.asList(InetAddress.getAllByName(host));
        cache.put(host, addresses);
        if (debug) {
            Log.d("OIO-DNS", host + " -> " + addresses);
        }
        return addresses;
    }

    @Override
    public void onRewriteUrlException(Exception e) {
        cache.clear();
    }
}

package com.fenretix.volley.oio;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Resolves the hosts of OIO requests.
 */
public interface Dns {
    List<InetAddress> lookup(String host) throws UnknownHostException;

    /**
     * Told when a request whose host was replaced by a resolved address failed.
     */
    void onRewriteUrlException(Exception e);
}

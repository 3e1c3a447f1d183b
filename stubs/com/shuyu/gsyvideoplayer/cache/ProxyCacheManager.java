// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.cache.ProxyCacheManager, not served; the library caches through
// a local HTTP proxy). Videos set up with cacheWithPlay are copied, while they play, into the cache folder (the given
// one, else <cache dir>/video-cache) under the MD5 of their URL; getProxyUrl gives "file:///<cached file>" once a copy
// is complete, else the URL itself.
package com.shuyu.gsyvideoplayer.cache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class ProxyCacheManager {

    private static ProxyCacheManager instance;
    private final File cacheDir;

    private ProxyCacheManager(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static synchronized ProxyCacheManager getProxy(Context context, File cacheDir) {
        File dir = cacheDir != null ? cacheDir : new File(context.getApplicationContext().getCacheDir(), "video-cache");
        if (instance == null || !instance.cacheDir.equals(dir)) instance = new ProxyCacheManager(dir);
        return instance;
    }

    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        return cached.isFile() ? "file:///" + cached.getAbsolutePath().replaceFirst("^/", "") : url;
    }

    public File cacheFile(String url) {
        return new File(cacheDir, md5(url) + extension(url));
    }

    /** Copies an http(s) video into the cache on a worker thread, unless it is there already. */
    public void cacheInBackground(final String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) return;
        final File target = cacheFile(url);
        if (target.isFile()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File part = new File(target.getPath() + ".download");
                try {
                    if (!cacheDir.exists() && !cacheDir.mkdirs()) return;
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    if (connection.getResponseCode() / 100 != 2) return;
                    InputStream in = connection.getInputStream();
                    FileOutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buffer = new byte[16 * 1024];
                        int n;
                        while ((n = in.read(buffer)) >= 0) out.write(buffer, 0, n);
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (!part.renameTo(target)) part.delete();
                } catch (Exception e) {
                    part.delete();
                }
            }
        }, "ProxyCacheManager").start();
    }

    private static String extension(String url) {
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash && path.length() - dot <= 5 ? path.substring(dot) : "";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }
}

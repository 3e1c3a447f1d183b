/*
 * Performs a blocking HTTP GET and sorts the outcome. 401 and 403 become AuthFailureError, and
 * other statuses of 400 and above become ServerError. Timeouts become TimeoutError and other I/O
 * failures NetworkError. Everything else goes to the subclass's parseNetworkResponse. RequestQueue
 * calls perform on a worker thread and hands the outcome to deliverResponse or deliverError.
 */
package com.fenretix.volley;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A GET request run by a RequestQueue; subclasses turn the answer into their result.
 */
public abstract class Request<T> {
    private final String url;
    private final Response.ErrorListener errorListener;
    /**
     * Volatile because the flag is set and read on different threads.
     */
    private volatile boolean canceled;

    protected Request(String url, Response.ErrorListener errorListener) {
        this.url = url;
        this.errorListener = errorListener;
    }

    public String getUrl() {
        return url;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    /**
     * Runs the request on the calling thread.
     */
    Response<T> perform(int timeoutMs) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            // The same value bounds the connect and each read, so a slow body can take longer than
            // timeoutMs in total.
            connection.setReadTimeout(timeoutMs);
            int status = connection.getResponseCode();
            // For error statuses the body is in the error stream, and getInputStream would throw
            // instead. The error stream can be null, which leaves the body empty.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
                // The null key holds the status line. Of repeated headers, only the first value is
                // kept.
                if (e.getKey() != null && !e.getValue().isEmpty()) {
                    headers.put(e.getKey(), e.getValue().get(0));
                }
            }
            NetworkResponse response = new NetworkResponse(status, out.toByteArray(), headers);
            // Checked before the general 400 test so auth failures keep their own type.
            if (status == 401 || status == 403) {
                return Response.error(new AuthFailureError(response));
            }
            if (status >= 400) {
                return Response.error(new ServerError(response));
            }
            return parseNetworkResponse(response);
        } catch (SocketTimeoutException e) {
            return Response.error(new TimeoutError(e));
        } catch (IOException e) {
            return Response.error(new NetworkError(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

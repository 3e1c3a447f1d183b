/*
 * Runs JSON POST calls over HttpURLConnection. The Builder sets the configuration once, and every
 * call the client creates shares it. newCall builds an OIOCall whose headers come from
 * rewriteHeader when it is created. execute turns the body into text; send then resolves the host
 * through the Dns, opens the connection, writes the text and reads back the status and bytes.
 * execute retries only socket timeouts, turns error statuses into errors, and passes any other
 * answer through the checker and rewrite hooks to Gson. Each hook gets the call itself as its
 * ProtectedRequest, so every hook sees, and may change, the same headers map that send writes
 * later.
 */
package com.fenretix.volley.oio;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.function.Supplier;
import com.fenretix.volley.AuthFailureError;
import com.fenretix.volley.DefaultRetryPolicy;
import com.fenretix.volley.NetworkError;
import com.fenretix.volley.NetworkResponse;
import com.fenretix.volley.ParseError;
import com.fenretix.volley.Response;
import com.fenretix.volley.ServerError;
import com.fenretix.volley.TimeoutError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * A JSON API client on HttpURLConnection. Each call: headers from rewriteHeader, body from
 * rewriteRequestBody, host resolved through the Dns (the url then names the address and the
 * Host header keeps the name), the answer checked by the ResponseBodyChecker, rewritten by
 * rewriteResponseBody, checked again, and parsed with Gson.
 */
public final class OIO {

    /**
     * When true, execute logs the url with the request text, and later the response text, under
     * the tag OIO. The flag is static, so it applies to every client at once.
     */
    public static boolean debug = false;

    private final String baseUrl;
    private final RewriteRequestBody rewriteRequestBody;
    private final RewriteResponseBody rewriteResponseBody;
    private final Supplier<Map<String, String>> rewriteHeader;
    private final Consumer<HttpURLConnection> hurlStack;
    private final ResponseBodyChecker responseBodyChecker;
    private final DefaultRetryPolicy retryPolicy;
    private final Dns dns;
    /**
     * Used for two things: it parses the response text when no checker is set, and it turns the
     * final JSON into the requested type.
     */
    private final Gson gson = new Gson();

    /**
     * Copies the builder's values, so later changes to the builder don't reach a client that is
     * already built.
     */
    private OIO(Builder builder) {
        this.baseUrl = builder.baseUrl;
        this.rewriteRequestBody = builder.rewriteRequestBody;
        this.rewriteResponseBody = builder.rewriteResponseBody;
        this.rewriteHeader = builder.rewriteHeader;
        this.hurlStack = builder.hurlStack;
        this.responseBodyChecker = builder.responseBodyChecker;
        this.retryPolicy = builder.retryPolicy;
        this.dns = builder.dns;
    }

    public static final class Builder {
        private final Context context;
        private String baseUrl;
        private RewriteRequestBody rewriteRequestBody;
        private RewriteResponseBody rewriteResponseBody;
        private Supplier<Map<String, String>> rewriteHeader;
        /**
         * Receives each connection after all headers are set and before the body is written, so
         * whatever it changes is what gets sent.
         */
        private Consumer<HttpURLConnection> hurlStack;
        private ResponseBodyChecker responseBodyChecker;
        private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(30000, 1, 1f);
        private Dns dns;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder rewriteRequestBody(RewriteRequestBody rewriteRequestBody) {
            this.rewriteRequestBody = rewriteRequestBody;
            return this;
        }

        public Builder rewriteResponseBody(RewriteResponseBody rewriteResponseBody) {
            this.rewriteResponseBody = rewriteResponseBody;
            return this;
        }

        public Builder rewriteHeader(Supplier<Map<String, String>> rewriteHeader) {
            this.rewriteHeader = rewriteHeader;
            return this;
        }

        public Builder oioHurlStack(Consumer<HttpURLConnection> hurlStack) {
            this.hurlStack = hurlStack;
            return this;
        }

        public Builder responseBodyChecker(ResponseBodyChecker responseBodyChecker) {
            this.responseBodyChecker = responseBodyChecker;
            return this;
        }

        public Builder retryPolicy(DefaultRetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        public Builder dns(Dns dns) {
            this.dns = dns;
            return this;
        }

        /**
         * Only baseUrl is required. Every hook left null means execute or send skips that step.
         */
        public OIO build() {
            if (baseUrl == null) {
                throw new IllegalStateException("baseUrl is required");
            }
            return new OIO(this);
        }
    }

    /**
     * A POST of the JSON body to the path under the base url, parsed into the type.
     */
    public <T> Call<T> newCall(String path, JsonElement body, Type type) {
        // appendEncodedPath adds the path without encoding it. A base of .../v1 with path
        // user/info gives .../v1/user/info. The headers are taken when newCall runs, not when
        // execute runs.
        return new OIOCall<>(Uri.parse(baseUrl).buildUpon().appendEncodedPath(path).build(), body, type);
    }

    private final class OIOCall<T> implements Call<T>, ProtectedRequest {
        private final Uri uri;
        private final JsonElement body;
        private final Type type;
        /**
         * Sorted by key and case-sensitive. Hooks get this same map through headers(), and send
         * writes whatever it holds at that time. Null values are skipped.
         */
        private final Map<String, Object> headers = new TreeMap<>();

        OIOCall(Uri uri, JsonElement body, Type type) {
            this.uri = uri;
            this.body = body;
            this.type = type;
            if (rewriteHeader != null) {
                // Called once per call. A null result leaves the call with no headers of its own.
                Map<String, String> values = rewriteHeader.get();
                if (values != null) {
                    headers.putAll(values);
                }
            }
        }

        @Override
        public Uri uri() {
            return uri;
        }

        @Override
        public Map<String, Object> headers() {
            return headers;
        }

        @Override
        public String method() {
            return "POST";
        }

        @Override
        public boolean isHttps() {
            return "https".equalsIgnoreCase(uri.getScheme());
        }

        /**
         * Uses only the first address. An IPv6 address is wrapped in brackets, and the port is
         * kept only when the url names one, because getPort returns -1 when it is absent. A null
         * or empty list keeps the original url.
         */
        private URL resolvedUrl() throws IOException {
            String host = uri.getHost();
            if (dns != null && host != null) {
                List<InetAddress> addresses = dns.lookup(host);
                if (addresses != null && !addresses.isEmpty()) {
                    InetAddress address = addresses.get(0);
                    String literal = address instanceof Inet6Address
                            ? "[" + address.getHostAddress() + "]" : address.getHostAddress();
                    return new URL(uri.buildUpon().encodedAuthority(
                            uri.getPort() > 0 ? literal + ":" + uri.getPort() : literal).build().toString());
                }
            }
            return new URL(uri.toString());
        }

        private NetworkResponse send(int timeoutMs, String payload) throws IOException {
            URL url;
            try {
                url = resolvedUrl();
            } catch (IOException e) {
                // A failed lookup or a failed URL build is reported to the Dns, and the request
                // then goes to the original url.
                if (dns != null) {
                    dns.onRewriteUrlException(e);
                }
                url = new URL(uri.toString());
            }
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                connection.setRequestMethod(method());
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                final String host = uri.getHost();
                // The url's host differs only after a rewrite. The Host header then restores the
                // name the server expects, and the verifier checks the certificate against that
                // name instead of the literal address.
                if (host != null && !url.getHost().equals(host)) {
                    connection.setRequestProperty("Host", uri.getPort() > 0 ? host + ":" + uri.getPort() : host);
                    if (connection instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                            }
                        });
                    }
                }
                // These are set after Content-Type, so a header with that key replaces it.
                for (Map.Entry<String, Object> header : headers.entrySet()) {
                    if (header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
                    }
                }
                if (hurlStack != null) {
                    hurlStack.accept(connection);
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(payload.getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                // Statuses of 400 and above are read from the error stream. That stream may be
                // null, which leaves the body empty.
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        data.write(buffer, 0, n);
                    }
                    in.close();
                }
                // Response headers are not kept; the map stays empty.
                return new NetworkResponse(status, data.toByteArray(), new HashMap<>());
            } catch (IOException e) {
                // Connection failures are reported to the Dns only when the host was rewritten.
                // They are then rethrown: execute catches only SocketTimeoutException, so any
                // other IOException leaves execute.
                if (dns != null && !url.getHost().equals(uri.getHost())) {
                    dns.onRewriteUrlException(e);
                }
                throw e;
            } finally {
                // Runs after every attempt, whether it succeeded or failed.
                connection.disconnect();
            }
        }

        @Override
        public Response<T> execute() throws IOException {
            // Built once and reused on every retry. Without the hook, String.valueOf gives the
            // element's JSON text, or "null" for a null body.
            String payload = rewriteRequestBody != null
                    ? rewriteRequestBody.onRequestJsonElement(this, body) : String.valueOf(body);
            if (debug) {
                Log.d("OIO", "--> " + uri + " " + payload);
            }
            NetworkResponse response = null;
            IOException failure = null;
            // Makes at most maxNumRetries + 1 attempts; with one retry, that is two. Only a
            // timeout moves on to the next attempt, each with its own timeout from the policy.
            for (int attempt = 0; attempt <= retryPolicy.getMaxNumRetries(); attempt++) {
                try {
                    response = send(retryPolicy.getTimeoutMs(attempt), payload);
                    failure = null;
                    break;
                } catch (SocketTimeoutException e) {
                    failure = e;
                }
            }
            // Still set only when the last attempt timed out, which means every attempt timed out.
            if (failure != null) {
                return Response.error(new TimeoutError(failure));
            }
            // Reached only when the loop made no attempt at all.
            if (response == null) {
                return Response.error(new NetworkError());
            }
            // 401 and 403 are auth failures, and any other status of 400 and above is a server
            // error. Lower statuses go on to parsing.
            if (response.statusCode == 401 || response.statusCode == 403) {
                return Response.error(new AuthFailureError(response));
            }
            if (response.statusCode >= 400) {
                return Response.error(new ServerError(response));
            }
            String text = new String(response.data, StandardCharsets.UTF_8);
            if (debug) {
                Log.d("OIO", "<-- " + uri + " " + text);
            }
            try {
                // beforeResponseJson replaces the plain Gson parse. An exception thrown anywhere
                // in this block, from a hook or from Gson, becomes a ParseError.
                JsonElement json = responseBodyChecker != null
                        ? responseBodyChecker.beforeResponseJson(this, text) : gson.fromJson(text, JsonElement.class);
                if (rewriteResponseBody != null) {
                    json = rewriteResponseBody.onResponseJson(this, json);
                }
                if (responseBodyChecker != null) {
                    json = responseBodyChecker.bodyConvert(json);
                }
                T result = gson.fromJson(json, type);
                return Response.success(result);
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        public ProtectedRequest request() {
            return this;
        }
    }
}

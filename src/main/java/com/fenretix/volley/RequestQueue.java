/*
 * Runs each added request on one of four pool threads, retrying only timeouts, and posts the
 * outcome to the main thread. current holds requests in flight so cancelAll can reach them. It is
 * a concurrent set because callers add, the main thread removes and cancelAll iterates.
 */
package com.fenretix.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on a small thread pool and delivers their results on the main thread.
 */
public class RequestQueue {

    /**
     * Selects requests to cancel.
     */
    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> current = ConcurrentHashMap.newKeySet();
    private final DefaultRetryPolicy retryPolicy;

    public RequestQueue(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public <T> Request<T> add(Request<T> request) {
        current.add(request);
        executor.execute(() -> {
            Response<T> response = null;
            // attempt runs from 0 to maxNumRetries, so 2 retries mean up to 3 tries; with 2500 ms
            // and backoff 1, those tries get 2500, 5000 and 10000 ms. A request canceled before
            // its first try leaves response null.
            for (int attempt = 0; attempt <= retryPolicy.getMaxNumRetries() && !request.isCanceled(); attempt++) {
                response = request.perform(retryPolicy.getTimeoutMs(attempt));
                if (response.isSuccess() || !(response.error instanceof TimeoutError)) {
                    break;
                }
            }
            final Response<T> result = response;
            mainHandler.post(() -> {
                current.remove(request);
                // Checked again here so a cancel made during the network call still stops
                // delivery.
                if (request.isCanceled() || result == null) {
                    return;
                }
                if (result.isSuccess()) {
                    request.deliverResponse(result.result);
                } else {
                    request.deliverError(result.error);
                }
            });
        });
        return request;
    }

    public void cancelAll(RequestFilter filter) {
        for (Request<?> request : current) {
            if (filter.apply(request)) {
                request.cancel();
            }
        }
    }
}

/*
 * Runs a network call synchronously and turns its outcome into an Either: Right holds the call's
 * result passed through a mapping function, and Left holds a Failure. Both request overloads end
 * in the two-argument one. That method hands any failed response or thrown exception to
 * parseFailure. parseFailure first starts an asynchronous tracking event that records network,
 * location, SIM and request details, then maps the throwable's type to a Failure subtype with a
 * Chinese message.
 */
package com.fenretix.sdk.wepay.network;

import android.content.Context;
import android.location.Location;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Pair;

import com.fenretix.sdk.tracker.NetworkBehaviorTrackService;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.utlis.DebugLogUtils;
import com.fenretix.sdk.wepay.utlis.LocationUtils;
import com.fenretix.sdk.wepay.utlis.NetworkUtils;
import com.fenretix.sdk.wepay.utlis.PLogUtil;
import com.fenretix.sdk.wepay.utlis.SIMUtils;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Function;
import com.fenretix.utils.result.Either;
import com.fenretix.volley.AuthFailureError;
import com.fenretix.volley.NetworkError;
import com.fenretix.volley.ParseError;
import com.fenretix.volley.Response;
import com.fenretix.volley.ServerError;
import com.fenretix.volley.TimeoutError;
import com.fenretix.volley.VolleyError;
import com.fenretix.volley.oio.Call;
import com.fenretix.volley.oio.ProtectedRequest;

import java.util.Locale;

/**
 * 接口执行器
 *
 */
public final class ApiHandler {

    /**
     * The connectivity snapshot is read here, before the asynchronous location lookup starts, so
     * isConnected in the tracking event reflects the state at failure time rather than when the
     * location callback runs. When no location is available, latitude and longitude are recorded
     * as 0.
     */
    private static <R> Either<Failure, R> parseFailure(Context applicationContext, ProtectedRequest request, Throwable throwable) {
        NetworkInfo activeNetworkInfo = WbxNetwork.getInstance().getConnectivityManager().getActiveNetworkInfo();
        LocationUtils.fetchLastKnownLocationByAsync(
                applicationContext,
                WbxContext.getInstance().getEhkTaskHandler(),
                WbxContext.getInstance().getEhkTaskLoaderHandler(), 1000L,
                location -> NetworkBehaviorTrackService.point(
                        "网络不可用",
                        MapX.toMap(new Pair[]{
                                new Pair<>("location", new LocationUtils.LocationRecord(ObjectX.safeRun(location, Location::getLatitude, 0D), ObjectX.safeRun(location, Location::getLongitude, 0D))),
                                new Pair<>("networkProvider", NetworkUtils.getNetworkProviderName(applicationContext)),
                                new Pair<>("isConnected", activeNetworkInfo != null && activeNetworkInfo.isConnected()),
                                new Pair<>("ip", NetworkUtils.getClientIp(applicationContext)),
                                new Pair<>("throwable", throwable.getMessage()),
                                new Pair<>("isHttps", request.isHttps()),
                                new Pair<>("host", request.uri().getHost()),
                                new Pair<>("path", request.uri().getPath()),
                                new Pair<>("mobileNetworkProvider", SIMUtils.getProviderNameList(applicationContext)),
                                new Pair<>("mainMobilePhoneNumber", SIMUtils.getMainPhoneNumber(applicationContext))
                        })
                )
        );

        // The log line prefers the localized message, then the plain message, then toString, so a
        // throwable with no message still logs its class name.
        if (throwable != null) {
            String message = throwable.getLocalizedMessage();
            if (TextUtils.isEmpty(message)) {
                message = throwable.getMessage();
            }
            DebugLogUtils.e(!TextUtils.isEmpty(message) ? message : throwable.toString());
        }

        // statusCode stays 0 for a throwable that is not a VolleyError, and becomes -1 for a
        // VolleyError with no network response. For example, a ServerError carrying a 500 response
        // yields "服务器链接错误, 500".
        int statusCode = 0;
        if (throwable instanceof VolleyError) {
            statusCode = ObjectX.safeRun(((VolleyError) throwable).networkResponse, networkResponse -> networkResponse.statusCode, -1);
        }

        // The type checks run in this order and the first match wins. A throwable that matches
        // none of them becomes an UnknownError with the throwable's message.
        if (throwable instanceof ServerError) {
            return new Either.Left<>(new Failure.NetworkConnectionError(String.format(Locale.CHINA, "服务器链接错误, %d", statusCode)));
        }

        if (throwable instanceof AuthFailureError) {
            return new Either.Left<>(new Failure.NetworkConnectionError(String.format(Locale.CHINA, "服务器认证错误, %d", statusCode)));
        }

        if (throwable instanceof NetworkError) {
            return new Either.Left<>(new Failure.NetworkConnectionError(String.format(Locale.CHINA, "当前网络不可用, %d", statusCode)));
        }

        if (throwable instanceof ParseError) {
            ParseError parseException = (ParseError) throwable;
            // A ParseError whose cause is a WbxResultException keeps that exception inside
            // WbxResultError, so the caller sees the server's own result instead of the generic
            // parse message.
            if (parseException.getCause() instanceof WbxResultException) {
                return new Either.Left<>(new Failure.WbxResultError((WbxResultException) parseException.getCause()));
            }
            return new Either.Left<>(new Failure.NetworkConnectionError("服务器数据解析错误"));
        }

        if (throwable instanceof TimeoutError) {
            return new Either.Left<>(new Failure.NetworkConnectionError("与服务器连接超时"));
        }

        return new Either.Left<>(new Failure.UnknownError(throwable.getMessage()));
    }

    /**
     * 请求(同步方式)
     *
     * @param call     请求对象
     * @param <T>      返回的结果类型
     * @return 请求数据API的结果
     */
    public static <T> Either<Failure, T> request(Call<T> call) {
        // Passes the identity function, so the call's result is returned unchanged.
        return request(call, t -> t);
    }

    /**
     * 请求
     *
     * @param call     请求对象
     * @param function 对返回的结果进行处理
     * @param <T>      返回的结果类型
     * @param <R>      最终的结果类型
     * @return 请求数据API的结果
     */
    public static <T, R> Either<Failure, R> request(Call<T> call, Function<T, R> function) {
        // function.apply runs inside the try, so an exception thrown by the mapping function is
        // also turned into a Failure by parseFailure instead of escaping to the caller.
        Context applicationContext = WbxContext.getInstance().getApplicationContext();
        try {
            Response<T> response = call.execute();
            if (response != null) {
                if (response.isSuccess()) {
                    // The tracker config is refreshed only after a successful response, and before
                    // the result is checked for null.
                    NetworkBehaviorTrackService.refreshConfigOfTracker();

                    final T result = response.result;
                    if (result != null) {
                        return new Either.Right<>(function.apply(result));
                    } else {
                        // A success with a null result gives a Left with code "-1", so the mapping
                        // function is never called with null.
                        return new Either.Left<>(new Failure.ServerError("-1", "没有返回数据"));
                    }
                } else {
                    return parseFailure(applicationContext, call.request(), response.error);
                }
            } else {
                // A null response gets a timeout-style message ending in a period, which tells it
                // apart from the TimeoutError message produced in parseFailure.
                return new Either.Left<>(new Failure.NetworkConnectionError("与服务器连接超时."));
            }
        } catch (Exception ex) {
            PLogUtil.w("Failure in the network request api", ex);
            return parseFailure(applicationContext, call.request(), ex);
        }
    }
}

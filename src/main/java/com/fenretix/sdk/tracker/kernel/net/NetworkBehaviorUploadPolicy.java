/*
 * Schedules and performs the upload of stored network behavior logs. createIntent builds the
 * TimerReceiver intent that the alarm fires, and startAlarm and refreshAlarm set a repeating
 * 900000 ms schedule through the base class. fetchUploadData pulls pending records and cancels
 * when none remain, and onCallResponseForReport executes the upload call. tryUploadCount links
 * successive attempts: a failure increments it and reschedules, a success resets it, and once it
 * reaches 3 later calls only cancel until resetTryUploadCount sets it back to 0.
 */
package com.fenretix.sdk.tracker.kernel.net;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.fenretix.sdk.tracker.base.domain.entity.ReportEntity;
import com.fenretix.sdk.tracker.kernel.BaseBehaviorUploadPolicy;
import com.fenretix.sdk.tracker.kernel.TimerReceiver;
import com.fenretix.sdk.tracker.kernel.TrackInstaller;
import com.fenretix.sdk.tracker.kernel.db.TrackSQLit;
import com.fenretix.sdk.wepay.utlis.LogUtil;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Consumer;
import com.fenretix.volley.Response;
import com.fenretix.volley.oio.Call;

import java.io.IOException;
import java.util.HashMap;

/**
 * @see NetworkBehaviorUploadPolicy#startAlarm()
 */
public final class NetworkBehaviorUploadPolicy extends BaseBehaviorUploadPolicy {

    /**
     * 默认每隔 900000 毫秒，push。
     */
    private static final long DEFAULT_TRIGGER_AT_MILLIS = 15 * 60 * 1000;

    /**
     * 尝试上传次数
     */
    private int tryUploadCount = 0;

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context) {
        // The action string is built from TrackInstaller's application context, not from the
        // context argument, which is used only as the intent's package context.
        return new Intent(context, TimerReceiver.class)
                .setAction(TimerReceiver.ACTION_UPLOAD_NETWORK_BEHAVIOR_TIMER(TrackInstaller.getApplicationContext()));
    }

    /**
     * 获取待上传的行为日志
     *
     * @return 待上传的用户行为日志
     */
    @Override
    @NonNull
    public HashMap<String, Object> fetchUploadData(int count) {
        // Delegates to the base fetch with 2 as the first argument and the caller's count as the
        // second.
        HashMap<String, Object> map = super.fetchUploadData(2, count);
        // An empty result means nothing is pending, so the schedule is cancelled instead of firing
        // again with no data.
        if (map.isEmpty()) {
            cancel();
        }
        return map;
    }

    /**
     * 最大上传次数
     */
    @Override
    public int getMaxUploadCount() {
        // This value is returned separately from the limit of 3 attempts that tryUploadCount
        // enforces in onCallResponseForReport.
        return 10;
    }

    /**
     * Try upload the behavior log of the application network.
     * If upload fails, the alarm is refreshed and the upload is tried again, at most 3 times.
     */
    @Override
    public void onCallResponseForReport(@NonNull Call<ReportEntity> call, @NonNull final Consumer<Integer> consumer) throws IOException {
        // Trace: calls made with the counter at 0, 1 and 2 each attempt an upload, so after three
        // failures the counter is 3 and the fourth call only logs and cancels.
        if (tryUploadCount >= 3) {
            LogUtil.w("Reporting network behavior log has reached the limit of attempts. Already maxed on try number of times for upload = " + tryUploadCount);
            cancel();
        } else {
            boolean isSuccess = false;
            try {
                LogUtil.d("Try to report network behavior log. Current try number of times for upload = " + (tryUploadCount + 1));
                // execute() may throw IOException; the finally block still counts it as a failure
                // and reschedules before the exception propagates to the caller.
                final Response<ReportEntity> response = call.execute();
                // Success needs both a successful response and a true result from
                // processCallResponse; the callback first calls
                // TrackSQLit.INSTANCE.deleteByUploaded() and then hands the processed value to
                // consumer.
                if (response.isSuccess() && super.processCallResponse(response, it -> {
                    ObjectX.get(TrackSQLit.INSTANCE.deleteByUploaded(), Integer.valueOf(0));
                    consumer.accept(it);
                })) {
                    isSuccess = true;
                }
            } finally {
                if (isSuccess) {
                    tryUploadCount = 0;
                } else if (tryUploadCount < 3) {
                    tryUploadCount++;
                    LogUtil.w("Failed to report network behavior log，Current try number of times for upload = " + tryUploadCount);
                    // Restarts the schedule with its first trigger one full interval away, so a
                    // failed attempt is retried after 900000 ms rather than at once.
                    refreshAlarm();
                }
            }
        }
    }

    @Override
    public void startAlarm() {
        // Passes 0 as the first timing argument, whereas refreshAlarm passes the full interval for
        // both arguments.
        setRepeating(0, DEFAULT_TRIGGER_AT_MILLIS);
    }

    @Override
    public void refreshAlarm() {
        setRepeating(DEFAULT_TRIGGER_AT_MILLIS, DEFAULT_TRIGGER_AT_MILLIS);
    }

    /**
     * Ignores the argument; this policy keeps its fixed DEFAULT_TRIGGER_AT_MILLIS timing.
     */
    @Override
    public void setIntervalMillis(long intervalMillis) {
    }

    @Override
    public void setDefaultIntervalMillis() {
    }

    @Override
    public void resetTryUploadCount() {
        // Lets a caller re-enable uploads after the 3-attempt limit has led
        // onCallResponseForReport to cancel.
        tryUploadCount = 0;
    }
}

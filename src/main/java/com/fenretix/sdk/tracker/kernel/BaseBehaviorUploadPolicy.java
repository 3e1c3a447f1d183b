/*
 * Holds the upload steps shared by trackers and leaves the alarm timing, broadcast intent and
 * retry counting to subclasses. upload fetches a batch through the abstract
 * fetchUploadData(count). The concrete fetchUploadData(type, count) reads rows not yet uploaded
 * and keeps their ids in pendingIds, which processCallResponse later marks as uploaded. The order
 * fetch, send, process must hold on one instance, because each fetch replaces pendingIds.
 * setRepeating and cancel both build the same broadcast PendingIntent, so cancel stops the alarm
 * that setRepeating set.
 */
package com.fenretix.sdk.tracker.kernel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.fenretix.sdk.tracker.base.domain.entity.ReportEntity;
import com.fenretix.sdk.tracker.kernel.db.TrackSQLit;
import com.fenretix.sdk.wepay.network.WbxNetwork;
import com.fenretix.sdk.wepay.utlis.LogUtil;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Consumer;
import com.fenretix.volley.Response;
import com.fenretix.volley.oio.Call;
import com.fenretix.volley.oio.OIO;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * When and what a tracker uploads: an alarm wakes the TimerReceiver, which uploads a batch of
 * stored records to the gateway's report path and marks them uploaded on success.
 */
public abstract class BaseBehaviorUploadPolicy {

    private static final String REPORT_PATH = "tracker/report";

    /**
     * Row ids of the batch fetched last; each fetch replaces the list rather than adding to it, so
     * a response must be processed before the next fetch.
     */
    private List<Long> pendingIds = new ArrayList<>();

    @NonNull
    public abstract Intent createIntent(@NonNull Context context);

    @NonNull
    public abstract HashMap<String, Object> fetchUploadData(int count);

    public abstract int getMaxUploadCount();

    public abstract void onCallResponseForReport(@NonNull Call<ReportEntity> call, @NonNull Consumer<Integer> consumer) throws IOException;

    public abstract void startAlarm();

    public abstract void refreshAlarm();

    public abstract void setIntervalMillis(long intervalMillis);

    public abstract void setDefaultIntervalMillis();

    public abstract void resetTryUploadCount();

    /**
     * Up to count records of the type with the tracker's configuration; empty when there are none.
     */
    @NonNull
    public HashMap<String, Object> fetchUploadData(int type, int count) {
        HashMap<String, Object> map = new HashMap<>();
        // The store returns rows oldest first by id, capped at count, and only rows not yet marked
        // as uploaded.
        LinkedHashMap<Long, String> records = ObjectX.get(TrackSQLit.INSTANCE.fetchNotUploaded(type, count), new LinkedHashMap<>());
        if (records.isEmpty()) {
            // An empty batch clears the ids, so a later success cannot mark an earlier batch
            // again.
            pendingIds = new ArrayList<>();
            return map;
        }
        pendingIds = new ArrayList<>(records.keySet());
        map.put("type", type);
        // The config is copied, so the batch keeps the tags it had at fetch time even if
        // refreshConfigOfTracker changes the live map during the upload.
        map.put("config", new HashMap<>(TrackInstaller.getConfig()));
        map.put("records", new ArrayList<>(records.values()));
        return map;
    }

    /**
     * On a successful report marks the uploaded records and hands their number to the consumer.
     */
    public boolean processCallResponse(Response<ReportEntity> response, Consumer<Integer> consumer) {
        // A missing body or a status other than SUCCESS (case ignored) leaves the rows unmarked,
        // so the next run fetches them again.
        if (response.result == null || !response.result.isSuccess()) {
            return false;
        }
        // The number handed on comes from the local update counts; for example, three ids where
        // one row is already gone from the table give 2.
        Integer marked = ObjectX.get(TrackSQLit.INSTANCE.markUploaded(pendingIds), 0);
        consumer.accept(marked);
        return true;
    }

    /**
     * Uploads one batch, on the calling thread.
     */
    public void upload() {
        HashMap<String, Object> data = fetchUploadData(getMaxUploadCount());
        OIO oio = WbxNetwork.getInstance().getOIO();
        // Returns without any network call when the batch is empty or the network layer has no OIO
        // client.
        if (data.isEmpty() || oio == null) {
            return;
        }
        // The batch goes out as a Gson tree of type, config and records; each record is the stored
        // JSON text, so it is sent as a string inside the array.
        Call<ReportEntity> call = oio.newCall(REPORT_PATH, new Gson().toJsonTree(data), ReportEntity.class);
        try {
            // The subclass carries out the call, and this consumer only logs the marked count. An
            // IOException is logged and swallowed, which leaves the rows for the next alarm.
            onCallResponseForReport(call, count -> LogUtil.d("Uploaded behavior records: " + count));
        } catch (IOException e) {
            LogUtil.w("Behavior upload failed: " + e);
        }
    }

    private PendingIntent pendingIntent(Context context) {
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call resolve to one PendingIntent
        // per intent, updated in place, which is what lets cancel match the alarm set by
        // setRepeating.
        return PendingIntent.getBroadcast(context, 0, createIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Wakes the receiver after triggerAtMillis, then every intervalMillis.
     */
    public void setRepeating(long triggerAtMillis, long intervalMillis) {
        // The tracker's application context must already be set, since getSystemService is called
        // on it directly.
        Context context = TrackInstaller.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // ELAPSED_REALTIME counts from boot, so wall-clock changes do not move the alarm, and
            // it does not wake a sleeping device; triggerAtMillis is a delay from now, so 60000
            // first fires one minute after this call.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + triggerAtMillis, intervalMillis, pendingIntent(context));
        }
    }

    public void cancel() {
        Context context = TrackInstaller.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent(context));
        }
    }
}

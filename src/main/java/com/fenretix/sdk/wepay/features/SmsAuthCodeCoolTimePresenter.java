/*
 * Runs a once-per-second countdown for an SMS code resend button. The end time is kept in a static
 * map keyed by the view's class, so a recreated screen of the same class resumes the remaining
 * seconds instead of restarting. startSmsCodeCoolTimer reads the cached end time, reports each
 * second to the caller's consumer from a java.util.Timer thread and rewrites the cache on each
 * tick. isCooling, onCreate and disposeTimer read or clear that entry.
 */
package com.fenretix.sdk.wepay.features;

import android.os.Bundle;

import com.fenretix.sdk.wepay.platform.mvp.BasePresenter;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Consumer;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class SmsAuthCodeCoolTimePresenter extends BasePresenter implements SmsAuthCodeCoolTimePresenterApi {

    private static final Map<Class<?>, CoolTimeBo> CACHE = Collections.synchronizedMap(new HashMap<>());

    /**
     * 秒
     */
    private int mCoolTime;

    private Timer mTimer;

    @Override
    public void disposeTimer() {
        ObjectX.safeRun(mTimer, (Consumer<Timer>) timer -> timer.cancel());
        CACHE.remove(getViewAPI().getClass());
    }

    @Override
    public boolean isCooling() {
        CoolTimeBo coolTimeBo = CACHE.get(getViewAPI().getClass());
        // Needs at least a whole second left: with 800 ms remaining, remainTime() truncates to 0
        // and this returns false.
        return coolTimeBo != null && coolTimeBo.remainTimeMillis() >= 0 && coolTimeBo.remainTime() > 0;
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        CoolTimeBo coolTimeBo = CACHE.get(getViewAPI().getClass());
        // Removes an entry whose end time has already passed, so the next start counts from the
        // full 60 seconds.
        if (coolTimeBo != null && coolTimeBo.remainTimeMillis() < 0) {
            CACHE.remove(getViewAPI().getClass());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ObjectX.safeRun(mTimer,(Consumer<Timer>) timer -> timer.cancel());
    }

    @Override
    public void startSmsCodeCoolTimer(Consumer<Integer> action) {
        CoolTimeBo cache = CACHE.get(getViewAPI().getClass());
        // Example: an entry with 42,700 ms left gives 42 seconds; with no entry the count starts
        // at 60.
        mCoolTime = cache != null ? cache.remainTime() : 60;
        CACHE.put(getViewAPI().getClass(),CoolTimeBo.start(mCoolTime));
        action.accept(mCoolTime);
        ObjectX.safeRun(mTimer, (Consumer<Timer>) timer -> timer.cancel());
        mTimer = new Timer();
        // Fires at once and then every 1000 ms on the Timer's own thread, so action runs off the
        // main thread. When the count reaches 0 the timer is cancelled, but 0 is still delivered
        // and cached.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(mCoolTime == 0){
                    ObjectX.safeRun(mTimer, (Consumer<Timer>) timer -> timer.cancel());
                }
                action.accept(mCoolTime);
                synchronized (CACHE){
                    CACHE.put(getViewAPI().getClass(),CoolTimeBo.start(mCoolTime));
                }
                mCoolTime--;
            }
        }, 0, TimeUnit.SECONDS.toMillis(1));
    }

    public static class CoolTimeBo implements Serializable {

        private static final int DEFAULT = 60;

        private final long terminalTime;

        private CoolTimeBo(long terminalTime) {
            this.terminalTime = terminalTime;
        }

        public static CoolTimeBo start(int coolTime) {
            return new CoolTimeBo(System.currentTimeMillis() + (coolTime * 1000L));
        }

        public int remainTime() {
            long remainTimeMillis = remainTimeMillis();
            // Whole seconds, truncated (59,999 ms gives 59). Once remainTimeMillis is negative, it
            // returns DEFAULT (60).
            return (int) (remainTimeMillis > -1 ? (remainTimeMillis / 1000) : DEFAULT);
        }

        public long remainTimeMillis(){
            return terminalTime - System.currentTimeMillis();
        }
    }

}

package com.jallalia.lib.framework.rxjava;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * A one-shot or repeating timer on RxJava whose actions run on the main thread. Starting a timer
 * cancels the one this RxTimer ran before; cancel stops it. tag is free for the owner to mark the
 * timer with.
 */
public class RxTimer {

    private Disposable mDisposable;
    private Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Runs next once, milliSeconds from now, with the number 0.
     */
    public void timer(long milliSeconds, final RxAction next) {
        cancel();
        Observable.timer(milliSeconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TimerObserver(next));
    }

    /**
     * Runs next every milliSeconds, the first time milliSeconds from now, with the tick count
     * starting at 0, until cancel.
     */
    public void interval(long milliSeconds, final RxAction next) {
        cancel();
        Observable.interval(milliSeconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TimerObserver(next));
    }

    public void cancel() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        mDisposable = null;
    }

    private class TimerObserver implements Observer<Long> {
        private final RxAction next;

        TimerObserver(RxAction next) {
            this.next = next;
        }

        @Override
        public void onSubscribe(Disposable d) {
            mDisposable = d;
        }

        @Override
        public void onNext(Long number) {
            if (next != null) {
                next.action(number);
            }
        }

        @Override
        public void onError(Throwable e) {
            cancel();
        }

        @Override
        public void onComplete() {
            cancel();
        }
    }

    public interface RxAction {
        void action(long number);
    }
}

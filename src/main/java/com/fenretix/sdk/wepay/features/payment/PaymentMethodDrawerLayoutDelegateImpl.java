/*
 * Runs the payment-method drawer of a checkout activity: a panel holding a card list that slides
 * in from the right edge and back out. Lifecycle callbacks must come in order: onActivityCreated
 * keeps the activity and builds the image loader, onActivityInitView finds the panel, title and
 * list views, and onActivityInitViewData parks the panel one screen width off to the right, sets
 * the title and creates the list adapter with that loader. The enter and leave methods read the
 * panel's translationX to decide whether to slide, sharing one running-animator field so that two
 * slides never overlap.
 */
package com.fenretix.sdk.wepay.features.payment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.network.WbxImageLoader;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.ScanField;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxActivityLifecycleDelegateAdapter;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegateImpl;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.staruct.Size;

@ScanField
public class PaymentMethodDrawerLayoutDelegateImpl extends WbxActivityLifecycleDelegateAdapter implements PaymentMethodDrawerLayoutDelegate {

    /**
     * Not assigned anywhere in this class; it is read only for the evoke code that picks the title
     * text.
     */
    @InjectDelegate(WbxBundleActivityDelegateImpl.class)
    private WbxBundleActivityDelegate mWbxBundle;
    private Activity mActivity;
    private WbxImageLoader mWbxImageLoader;
    /**
     * Created in onActivityInitViewData, so setLastPosition and getAdapter are only meaningful
     * after that callback.
     */
    private PaymentMethodListAdapter mAdapter;

    private ViewGroup mParentLayout;
    private TextView mBottomPaymentTitleTV;
    private RecyclerView mRecyclerView;

    /**
     * Holds the slide that is in progress: set when it starts, cleared when it ends, and null
     * while the panel is at rest.
     */
    private Animator mBottomPaymentDrawerLayoutTransitionXAnimate;

    @Override
    public void setLastPosition(CardBean cardBean) {
        mAdapter.setLastPosition(cardBean);
    }

    @Override
    public PaymentMethodListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.mActivity = activity;
        mWbxImageLoader = new WbxImageLoader(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cancelling a running slide still delivers its end callback, so its finish blocker runs
        // and the field is cleared before the activity reference is dropped.
        ObjectX.safeRun(mWbxImageLoader, WbxImageLoader::cancel);
        ObjectX.safeRun(mBottomPaymentDrawerLayoutTransitionXAnimate, Animator::cancel);
        this.mActivity = null;
    }

    @Override
    public void onActivityInitView(Activity activity) {
        mParentLayout = activity.findViewById(R.id.paymentCardListLayout);
        mBottomPaymentTitleTV = activity.findViewById(R.id.listTitle);
        mRecyclerView = activity.findViewById(R.id.paymentCardRecyclerView);
    }

    @Override
    public void onActivityInitViewData(Activity activity, Bundle savedInstanceState) {
        // The panel starts hidden and shifted right by the full screen width, e.g. 1080 on a
        // 1080-pixel-wide screen; a translationX other than zero later means closed.
        ViewX.invisible(mParentLayout);
        Size size = AndroidX.getScreenSize(activity);
        mParentLayout.setTranslationX(size.getWidth());

        // The WITHHOLDING evoke code shows the receiving-bank-card title; every other code shows
        // the pay-type title.
        mBottomPaymentTitleTV.setText(activity.getString(mWbxBundle.getEvokeCode() == EvokeCode.WITHHOLDING ?
                R.string.wbx_sdk_receiving_bank_card : R.string.wbx_sdk_pay_type));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false));
        // The list is given a fixed height of 48% of the screen height, e.g. 2000 pixels gives
        // 960.
        mRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (size.getHeight() * 0.48F)));
        mAdapter = new PaymentMethodListAdapter(mWbxImageLoader);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * This callback and the ones after it do nothing here.
     */
    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityRestoreInstanceState(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    private void startBottomPaymentDrawerLayoutTransitionXAnimator(boolean open,
                                                                   Blocker beginAnimBlock,
                                                                   Blocker finishAnimBlock) {
        // While a slide is running, a new request returns at once and neither of its blockers is
        // ever called.
        if (mBottomPaymentDrawerLayoutTransitionXAnimate != null
                && mBottomPaymentDrawerLayoutTransitionXAnimate.isRunning()) {
            return;
        }

        final Size size = AndroidX.getScreenSize(mActivity);
        // Opening animates translationX from the screen width to 0 and closing from 0 to the
        // width, e.g. 1080 to 0 over 150 ms.
        float[] value = open ? new float[]{size.getWidth(), 0F} : new float[]{0, size.getWidth()};

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mParentLayout,
                "translationX", value);
        objectAnimator.setDuration(150);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ObjectX.safeRun(beginAnimBlock, Blocker::block);
                mBottomPaymentDrawerLayoutTransitionXAnimate = animation;
                // The panel is made visible only when the slide begins, because it stays invisible
                // from setup until the first slide.
                ViewX.visible(mParentLayout);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Listeners are detached first so the finished animator holds no reference to
                // these blockers or to the panel.
                ObjectX.safeRun(animation, Animator::removeAllListeners);
                ObjectX.safeRun(finishAnimBlock, Blocker::block);
                mBottomPaymentDrawerLayoutTransitionXAnimate = null;
            }
        });
        objectAnimator.start();
    }

    @Override
    public void startDrawerLayoutEnterPageAnimate(Blocker beginAnimBlock, Blocker finishAnimBlock) {
        // A nonzero offset means the panel is off screen, so it slides in; if it is already open,
        // both blockers run at once with no animation.
        if (mParentLayout.getTranslationX() != 0F) {
            startBottomPaymentDrawerLayoutTransitionXAnimator(true, beginAnimBlock, finishAnimBlock);
        } else {
            ObjectX.safeRun(beginAnimBlock, Blocker::block);
            ObjectX.safeRun(finishAnimBlock, Blocker::block);
        }
    }

    @Override
    public void startDrawerLayoutLeavePageAnimate(Blocker beginAnimBlock, Blocker finishAnimBlock) {
        // Only a panel sitting exactly at 0 slides out; one that is already off screen runs both
        // blockers at once.
        if (mParentLayout.getTranslationX() == 0F) {
            startBottomPaymentDrawerLayoutTransitionXAnimator(false, beginAnimBlock, finishAnimBlock);
        } else {
            ObjectX.safeRun(beginAnimBlock, Blocker::block);
            ObjectX.safeRun(finishAnimBlock, Blocker::block);
        }
    }

}

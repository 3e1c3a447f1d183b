/*
 * Switches a host view between state screens (empty, loading, network error, recharge,
 * placeholder, access denied) through an IVaryViewHelper, which inflates each layout and receives
 * it through showLayout. Most views are inflated lazily and cached in fields, so the first call
 * that builds a view decides its layout and listener. The empty view field is shared by several
 * setters. restore() asks the helper to restore its view, and isShowNormal() checks whether that
 * original view is current.
 */
package com.jallalia.lib.utlis;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalia.lib.R;
import com.jallalia.lib.utlis.varyView.IVaryViewHelper;
import com.jallalia.lib.utlis.varyView.VaryViewHelper;

public class LoadViewHelper {

    /**
     * Does all inflation and layout switching; protected so subclasses can reach it.
     */
    protected IVaryViewHelper helper;

    /**
     * Shared by showEmpty, setEmptyMessage, both setImageEmpty overloads and the recharge methods;
     * whichever inflates it first fixes its layout, and later calls look up their ids in that
     * layout.
     */
    private View mEmptyView;

    private View mLoadView;

    private View mNetworkErrorView;

    private View mPlaceHolderView;

    public LoadViewHelper(View view) {
        // Wraps the host view in a VaryViewHelper and delegates to the other constructor.
        this(new VaryViewHelper(view));
    }

    public LoadViewHelper(IVaryViewHelper helper) {
        this.helper = helper;
    }

    private int mEmptyVewRes;

    public void setEmptyVewRes(int layoutRestId) {
        mEmptyVewRes = layoutRestId;
        // Inflates at once and replaces any existing empty view, unlike the lazy setters, which
        // keep it.
        mEmptyView = helper.inflate(layoutRestId);
    }

    public int getEmptyVewRes() {
        return mEmptyVewRes;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public void setEmptyView(View emptyView) {
        this.mEmptyView = emptyView;
    }

    public View getNetWorkErrorView() {
        return mNetworkErrorView;
    }

    public void setNetWorkErrorView(View.OnClickListener onClickListener) {
        // Only the first call inflates the view and wires the listener; later calls leave the view
        // and its click handler unchanged. The field is shared with setInputNetWorkErrorView, so
        // whichever runs first decides the layout.
        if (mNetworkErrorView == null) {
            mNetworkErrorView = helper.inflate(R.layout.view_network_error);
            TextView tv_confirm = mNetworkErrorView.findViewById(R.id.tv_confirm);
            tv_confirm.setOnClickListener(onClickListener);
        }
    }

    public void setInputNetWorkErrorView(View.OnClickListener onClickListener) {
        if (mNetworkErrorView == null) {
            mNetworkErrorView = helper.inflate(R.layout.view_network_error_normal);
            TextView tv_confirm = mNetworkErrorView.findViewById(R.id.tv_confirm);
            tv_confirm.setOnClickListener(onClickListener);
        }
    }

    @Deprecated
    public void setEmptyMessage(int image, String message) {
        if (mEmptyView == null) {
            mEmptyView = helper.inflate(R.layout.view_empty);
        }
        TextView tvEmpty = (TextView) mEmptyView.findViewById(R.id.tvEmpty);

        // 0 means no drawable; otherwise the image is drawn above the text.
        if (image != 0) {
            tvEmpty.setCompoundDrawablesWithIntrinsicBounds(0, image, 0, 0);
        }
        tvEmpty.setText(message);
    }

    public void setEmptyMessage(String message) {
        if (mEmptyView == null) {
            mEmptyView = helper.inflate(R.layout.view_empty);
        }
        TextView tvEmpty = (TextView) mEmptyView.findViewById(R.id.tvEmpty);
        tvEmpty.setText(message);
    }

    public void setImageEmpty(int resId, String content, int... id) {
        if (mEmptyView == null) {
            // The empty view here is built from the network error layout, with its button hidden
            // below.
            mEmptyView = helper.inflate(R.layout.view_network_error);
        }
        ImageView imageView = mEmptyView.findViewById(R.id.imageView);
        TextView tv_confirm = mEmptyView.findViewById(R.id.tv_confirm);
        TextView tv_content = mEmptyView.findViewById(R.id.tv_content);

        imageView.setImageResource(resId);
        tv_content.setText(content);
        tv_confirm.setVisibility(View.GONE);

        // The first extra argument is passed to setBackgroundColor as a color value; any further
        // ones are ignored.
        if (id.length > 0) {
            mEmptyView.setBackgroundColor(id[0]);
        }
    }

    /**
     * 方法说明：显示带图片、文字和可选按钮的空状态
     */
    public void setImageEmpty(int resId, String content, String contentButton, View.OnClickListener onClickListener) {
        if (mEmptyView == null) {
            mEmptyView = helper.inflate(R.layout.view_network_error);
        }

        ImageView imageView = mEmptyView.findViewById(R.id.imageView);
        TextView tv_confirm = mEmptyView.findViewById(R.id.tv_confirm);
        TextView tv_content = mEmptyView.findViewById(R.id.tv_content);

        imageView.setImageResource(resId);
        tv_content.setText(content);

        // Null or empty button text hides the button; a null listener keeps any listener set
        // earlier.
        if (TextUtils.isEmpty(contentButton)) {
            tv_confirm.setVisibility(View.GONE);
        } else {
            tv_confirm.setVisibility(View.VISIBLE);
            tv_confirm.setText(contentButton);
        }

        if (onClickListener != null) {
            tv_confirm.setOnClickListener(onClickListener);
        }
    }

    public void showEmpty() {
        if (mEmptyView == null) {
            mEmptyView = helper.inflate(R.layout.view_empty);
        }

        helper.showLayout(mEmptyView);
    }

    public void showLoading() {
        if (mLoadView == null) {
            mLoadView = helper.inflate(R.layout.view_loading);
        }
        helper.showLayout(mLoadView);
    }

    public void setLoading(int layoutId) {
        // Replaces the loading view at once, so later showLoading calls show this layout instead
        // of the default.
        mLoadView = helper.inflate(layoutId);
    }

    public void setRechargeLayout(String title, String content, View.OnClickListener onClickListener) {
        if (mEmptyView == null) {
            mEmptyView = helper.inflate(R.layout.view_wallet_recharge_state);
        }
        TextView tvTitle = mEmptyView.findViewById(R.id.tv_title);
        TextView tv_content = mEmptyView.findViewById(R.id.tv_content);
        TextView tv_confirm = mEmptyView.findViewById(R.id.tv_confirm);
        tvTitle.setText(title);
        tv_content.setText(content);
        tv_confirm.setOnClickListener(onClickListener);
    }

    public void showRechargeState(String title, String content, View.OnClickListener onClickListener) {
        // Fills the shared empty view before showing it; if another setter inflated it first, the
        // title, content and confirm ids are looked up in that layout.
        setRechargeLayout(title, content, onClickListener);
        helper.showLayout(mEmptyView);
    }

    /**
     * 网络错误
     *
     * @param onClickListener 点击事件
     */
    public void showNetWorkError(View.OnClickListener onClickListener) {
        // Because the view is built only once, the listener given here takes effect only on the
        // first network-error call.
        setNetWorkErrorView(onClickListener);
        helper.showLayout(mNetworkErrorView);
    }

    /**
     * 网络错误
     *
     * @param onClickListener 点击事件
     */
    public void showInputNetWorkError(View.OnClickListener onClickListener) {
        setInputNetWorkErrorView(onClickListener);
        helper.showLayout(mNetworkErrorView);
    }

    public void showError(String title, String content, View.OnClickListener onClickListener) {

    }

    public void restore() {
        helper.restoreView();
    }

    public boolean isShowNormal() {
        // Reference comparison: true only while the helper's current layout is its original view.
        return helper.getCurrentLayout() == helper.getView();
    }

    public void setPlaceHolderView(View placeHolderView) {
        this.mPlaceHolderView = placeHolderView;
    }

    public View getPlaceHolderView() {
        return mPlaceHolderView;
    }

    public void showPlaceHolder() {
        // Nothing is shown until setPlaceHolderView has supplied a view.
        if (null != mPlaceHolderView) helper.showLayout(mPlaceHolderView);
    }

    /**
     * 方法说明：设置没有权限访问提示页面
     */
    public void showDisallowAccess() {
        // Inflated anew on every call rather than cached in a field.
        View disallowAccessView = helper.inflate(R.layout.layout_disallow_access);
        helper.showLayout(disallowAccessView);
    }

}

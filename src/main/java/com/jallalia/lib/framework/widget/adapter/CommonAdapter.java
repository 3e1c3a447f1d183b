package com.jallalia.lib.framework.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate;
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder;

import java.util.List;

/**
 * adapter通用类
 *
 * @param <T>
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {
    /**
     * Context上下文
     */
    protected Context mContext;
    /**
     * 项目布局id
     */
    protected int mLayoutId;
    /**
     * 项目数据
     */
    protected List<T> mDatas;
    /**
     * 项目布局加载器
     */
    protected LayoutInflater mInflater;
    /**
     * 回调
     */
    protected CallObjBack mCallBack;

    /**
     * 设置回调
     *
     * @param callBack 回调实体
     */
    public void setCallBack(CallObjBack callBack) {
        mCallBack = callBack;
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param layoutId 布局id
     * @param datas    数据
     */
    public CommonAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mLayoutId = layoutId;
        // Holds the caller's list reference, the same one passed to super.
        this.mDatas = datas;
        // Single delegate that matches every item, so all rows use layoutId; layoutId is final so
        // this anonymous class can capture it.
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                // convert binds the row first; onItemClick then runs on every bind, so click
                // handlers are attached again whenever a holder is reused.
                CommonAdapter.this.convert(holder, t, position);
                CommonAdapter.this.onItemClick(holder, t, position);
            }
        });
    }

    /**
     * 转换
     *
     * @param holder   视图缓存
     * @param t        item对应实体
     * @param position item位置
     */
    protected abstract void convert(ViewHolder holder, T t, int position);

    /**
     * item点击
     *
     * @param holder   视图缓存
     * @param t        item对应实体
     * @param position item位置
     */
    protected void onItemClick(ViewHolder holder, T t, int position) {
    }


    /**
     * 回调
     */
    public interface CallObjBack {

        /**
         * 回调
         *
         * @param object object
         */
        void onCallBack(Object object);

    }

}

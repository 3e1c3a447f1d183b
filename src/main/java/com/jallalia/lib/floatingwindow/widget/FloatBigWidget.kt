/*
 * Shows an expanded floating panel: a list of BeanFloat rows that is filled one row at a time,
 * slides each new row in from the side picked by FloatingDataDelegate.getFloatType(), and reports
 * taps on rows, on delete icons and on the blank area to lambdas supplied by the caller. The
 * public addData stores the list, builds a fresh empty Adapter and starts the private addData,
 * which posts one insertion per step. setDirection runs during construction and must run before
 * any Adapter is built, since the Adapter takes mItemLayoutId when it is created. Releasing Back
 * or Home is handled the same way as a blank click.
 */
package com.jallalia.lib.floatingwindow.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.jallalia.lib.floatingwindow.FloatBitmapUtils
import com.jallalia.lib.floatingwindow.FloatingDataDelegate
import com.jallalia.lib.floatingwindow.R
import com.jallalia.lib.floatingwindow.bean.BeanFloat
import com.jallalia.lib.floatingwindow.rvanim.SlideInLeftAnimation
import com.jallalia.lib.floatingwindow.rvanim.SlideInRightAnimation
import com.jallalia.lib.floatingwindow.rvanim.SlideOutLeftAnimation
import com.jallalia.lib.floatingwindow.rvanim.SlideOutRightAnimation
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.widget.face.QDQQFaceView

class FloatBigWidget : ConstraintLayout {

    private var mAdapter: Adapter? = null
    private lateinit var mRecyclerView: RecyclerView
    /**
     * Index in mFloats of the next item to insert, which also equals the number of rows already
     * inserted.
     */
    private var count = 0
    private val mFloats = mutableListOf<BeanFloat>()
    /**
     * Starts at -1 and is replaced by setDirection during construction; it is read only when the
     * public addData builds the Adapter.
     */
    var mItemLayoutId: Int = -1
    private var mOnBlankClickListener: (() -> Unit)? = null

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.item_float_big, this)
        initUI()
    }

    private fun initUI() {
        mRecyclerView = findViewById(R.id.rvFloat)
        // With the default animator off, rows move only through the slide animators that the
        // Adapter starts itself.
        mRecyclerView.itemAnimator = null
        // Taps on this container outside the list rows land here and are reported as blank clicks.
        setOnClickListener {
            mOnBlankClickListener?.invoke()
        }
        setDirection(FloatingDataDelegate.getFloatType())
    }

    /**
     * Each run inserts mFloats[count] at position count and then schedules the next run. For 3
     * items, the row at 0 is posted with no delay, then rows 1 and 2 follow 20 ms apart, and the
     * chain stops once count reaches 3.
     */
    private fun addData() {
        mRecyclerView.postDelayed({
            // count is reset by the public addData whenever a new adapter is built.
            if (count < mFloats.size) {
                mAdapter?.data?.add(count, mFloats[count])
                mAdapter?.notifyItemInserted(count)
                count++
                addData()
            }
        }, if (count == 0) 0 else 20)
    }

    fun addData(
        data: List<BeanFloat>,
        onBlankClickListener: (() -> Unit)? = null,
        onFloatItemClickListener: ((BeanFloat) -> Unit)? = null,
        onItemDelClickListener: ((BeanFloat) -> Unit)? = null
    ) {
        // The list is cleared and count reset before the new adapter is attached, so the step
        // chain restarts from position 0.
        mFloats.clear()
        count = 0
        mFloats.addAll(data)
        // The adapter starts with an empty list, and the private addData fills it one item at a
        // time.
        mAdapter = Adapter(mutableListOf(), onFloatItemClickListener, onItemDelClickListener, mItemLayoutId)
        mRecyclerView.adapter = mAdapter
        mOnBlankClickListener = onBlankClickListener
        addData()
    }

    /**
     * A state of 0 puts the list at the start edge (bias 0) with the right-variant row layout, and
     * any other value puts it at the end edge with the left-variant layout.
     */
    private fun setDirection(state: Int) {
        val params = mRecyclerView.layoutParams as LayoutParams
        if (state == 0) {
            params.horizontalBias = 0f
            mItemLayoutId = R.layout.item_float_list_right
        } else {
            params.horizontalBias = 1f
            mItemLayoutId = R.layout.item_float_list_left
        }
        mRecyclerView.layoutParams = params
    }

    class Adapter(
        val data: MutableList<BeanFloat> = mutableListOf(),
        private val mOnItemClickListener: ((BeanFloat) -> Unit)? = null,
        private val mOnItemDelClickListener: ((BeanFloat) -> Unit)? = null,
        private val mLayoutId: Int = R.layout.item_float_list_left
    ) : RecyclerView.Adapter<Adapter.ViewHolder>() {

        private var mRemoveByUserClick = false
        private val mInterpolator = AccelerateDecelerateInterpolator()
        private var mDuration = 200L
        private var mFirstOnlyEnable = true//是否只在第一次加载时启用动画
        /**
         * Together with mFirstOnlyEnable this keeps rows that re-attach while scrolling from
         * animating again.
         */
        private var mLastPosition = -1//记录最后一个item位置

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvTitle: QDQQFaceView = itemView.findViewById(R.id.tv_title)
            val ivDel: ImageView = itemView.findViewById(R.id.iv_del)
            val ivIcon: ImageView = itemView.findViewById(R.id.iv_icon)
            val clBg: ConstraintLayout = itemView.findViewById(R.id.clBg)
        }

        override fun getItemCount() = data.size

        override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): ViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(mLayoutId,viewGroup,false)
            return ViewHolder(view)
        }

        /**
         * The click lambdas capture the position at bind time. After a delete,
         * notifyItemRangeChanged rebinds every later row so the captured positions match the
         * shorter list. For example, deleting index 1 of 4 rebinds positions 1 and 2 (3 - 1 = 2
         * rows).
         */
        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            with(viewHolder) {
                tvTitle.text = FloatingDataDelegate.getTitle(data[position])
                itemView.setOnClickListener {
                    mOnItemClickListener?.invoke(data[position])
                }
                ivIcon.setImageResource(FloatBitmapUtils.getDrawableIdByType(data[position].type))
                ivDel.setOnClickListener {
                    mRemoveByUserClick = true
                    // The listener is given the item before it is removed from data.
                    mOnItemDelClickListener?.invoke(data[position])
                    data.removeAt(position)
                    notifyItemRangeRemoved(position, 1)
                    notifyItemRangeChanged(position, data.size - position)
                }
            }
        }

        override fun onViewAttachedToWindow(holder: ViewHolder) {
            super.onViewAttachedToWindow(holder)
            addAnimation(holder)
        }

        private fun removeAnimation(holder: ViewHolder) {
            if (mRemoveByUserClick) {
                val animation = if (FloatingDataDelegate.getFloatType() == 0) SlideOutLeftAnimation() else SlideOutRightAnimation()
                val animators = animation.getAnimators(holder.itemView)
                startAnim(animators)
                mRemoveByUserClick = false
            }

        }

        private fun addAnimation(holder: ViewHolder) {
            // A row animates only if its position is greater than any position seen so far. If
            // positions 0, 1 and 2 attach, all three slide in and mLastPosition becomes 2. If row
            // 1 attaches again later, it does not slide in.
            if (!mFirstOnlyEnable || holder.layoutPosition > mLastPosition) {
                val animation = if (FloatingDataDelegate.getFloatType() == 0) SlideInLeftAnimation() else SlideInRightAnimation()
                startAnim(animation.getAnimators(holder.itemView))
                mLastPosition = holder.layoutPosition
            }

        }

        /**
         * All animators returned for one view play together for mDuration, which is 200 ms.
         */
        private fun startAnim(animation: Array<Animator>) {
            val set = AnimatorSet()
            set.playTogether(animation.toList())
            set.duration = mDuration
            set.start()
            set.interpolator = mInterpolator
        }

        private fun startAnim(anim: Animator, index: Int) {
            LogUtil.d("addAnimation ======= $index")
            anim.setDuration(mDuration).start()
            anim.interpolator = mInterpolator
        }
    }

    /**
     * Only the key-up of Back or Home is consumed. Key-down events and all other keys go to the
     * default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        LogUtil.d("dispatchKeyEvent =========== ${event.action} ${event.keyCode}")
        //back或home键抬起时按点击空白处理
        if (event.action == KeyEvent.ACTION_UP &&
            (event.keyCode == KeyEvent.KEYCODE_BACK || event.keyCode == KeyEvent.KEYCODE_HOME)) {
            mOnBlankClickListener?.invoke()
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}

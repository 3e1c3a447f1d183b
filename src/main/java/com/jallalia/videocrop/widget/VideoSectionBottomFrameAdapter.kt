/*
 * Supplies the thumbnail strip of a video section bar: one RecyclerView item per unitFrameTime of
 * video, each showing the frame at its time as decoded by Glide. Lengths, times and the pixel
 * scale all come from the IVideoBottomBar passed in and are read fresh on each call. Items are
 * split into first, last and middle view types. This lets onCreateViewHolder give each type a
 * width so the whole strip matches the video's length on the bar's time-to-pixel scale.
 */
package com.jallalia.videocrop.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jallalia.videocrop.R

class VideoSectionBottomFrameAdapter(private val mVideoPath: String,
                                     private val mIVideoSectionShowFrameRecyclerBar: VideoSectionShowFrameRecyclerBar.IVideoBottomBar,
                                     private val mVideoSpeed: Float)
    : RecyclerView.Adapter<VideoSectionBottomFrameAdapter.FrameHolder>() {
    private val TYPE_FIRST = 1
    private val TYPE_LAST = 2
    private val TYPE_NORMAL = 3

    companion object {
        private val TAG = "VideoSectionBottomFrameAdapter"
    }

    /**
     * Ceiling division of the video length by the frame unit: 10500 ms with 1000 ms units gives 11
     * items. Returns zero when either value is not positive.
     */
    private fun getTotalItemCount(): Int {
        val videoTimeLen = mIVideoSectionShowFrameRecyclerBar.videoTimeLen
        val unitFrameTime = mIVideoSectionShowFrameRecyclerBar.unitFrameTime
        if (unitFrameTime <= 0 || videoTimeLen <= 0) {
            return 0
        }
        return if (videoTimeLen % unitFrameTime == 0L) {
            (videoTimeLen / unitFrameTime).toInt()
        } else {
            (videoTimeLen / unitFrameTime + 1).toInt()
        }
    }

    /**
     * Width is fixed here per view type. RecyclerView reuses holders only within the same type, so
     * the first and last widths stay with their positions.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FrameHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.item_video_crop_section_videotool, parent, false)
        val layoutParams = itemView.layoutParams
        layoutParams.width = getFrameWidth(viewType)
        itemView.layoutParams = layoutParams
        return FrameHolder(itemView)
    }

    override fun getItemCount(): Int {
        return getTotalItemCount()
    }

    override fun onBindViewHolder(holder: FrameHolder, position: Int) {
        // Frame time in ms is the start time plus position times unit, scaled by mVideoSpeed;
        // start 0, unit 1000, speed 2 and position 3 give 6000. Glide's frame option takes
        // microseconds, hence the factor of 1000.
        val frameTime: Long = mIVideoSectionShowFrameRecyclerBar.getStartFrameTime() + (position * mIVideoSectionShowFrameRecyclerBar.unitFrameTime * mVideoSpeed).toLong()
        Glide.with(holder.itemView.context)
                .setDefaultRequestOptions(RequestOptions()
                        .frame(frameTime * 1000)
                        .centerCrop()
                )
                .asBitmap()
                .load(mVideoPath)
                .into(holder.imageView)
    }

    override fun getItemViewType(position: Int): Int {
        val itemCount = getItemCount()
        // With a single item, position 0 matches the first branch, so that item is TYPE_FIRST and
        // never TYPE_LAST.
        return when (position) {
            0 -> TYPE_FIRST
            itemCount - 1 -> TYPE_LAST
            else -> TYPE_NORMAL
        }
    }

    /**
     * Converts time to pixels at barTimeWidth per barTimeLen. Example: a bar of 900 px per 9000
     * ms, a 10500 ms video and 1000 ms units give barWidth 1050, middle items of 100 each, and a
     * last item of 1050 - 100*10 = 50, so the short tail gets the leftover width.
     */
    private fun getFrameWidth(viewType: Int): Int {
        val barTimeWidth = mIVideoSectionShowFrameRecyclerBar.barTimeWidth
        val barTimeLen = mIVideoSectionShowFrameRecyclerBar.barTimeLen
        val unitFrameTime = mIVideoSectionShowFrameRecyclerBar.unitFrameTime
        val videoTimeLen = mIVideoSectionShowFrameRecyclerBar.videoTimeLen
        val barWidth: Int = (videoTimeLen * barTimeWidth / barTimeLen).toInt()
        val itemCount = getItemCount()
        val remainLen = videoTimeLen % unitFrameTime
        // If the length divides evenly, the bar width is shared equally; otherwise each full item
        // gets one unit's worth of pixels.
        val normalItemWidth: Int = if (remainLen == 0L) {
            barWidth / itemCount
        } else {
            (unitFrameTime * barTimeWidth / barTimeLen).toInt()
        }
        return when (viewType) {
            TYPE_FIRST -> {
                // A lone item covering a video no longer than one unit spans the whole bar.
                if (itemCount == 1 && videoTimeLen <= unitFrameTime) {
                    barWidth
                } else {
                    normalItemWidth
                }
            }
            TYPE_LAST -> {
                if (remainLen == 0L) {
                    normalItemWidth
                } else {
                    barWidth - normalItemWidth * (itemCount - 1)
                }
            }
            else -> {
                normalItemWidth
            }
        }
    }

    class FrameHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.videotool_video_crop_section_iv)
    }
}

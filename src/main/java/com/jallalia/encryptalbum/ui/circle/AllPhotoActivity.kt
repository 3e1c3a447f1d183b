/*
 * Shows an album's photos in one of two layouts, chosen by a launch flag. When the album has a
 * public part, a two-page ViewPager holds an all-photos page and a public-album page, with a
 * MagicIndicator tab strip bound to it. Otherwise a single fragment sits in a container under a
 * collapsing action layout, whose title and count subtitle come from the launch extras. The four
 * extras written by go are read lazily by the properties below. Both getContentViewId and initUI
 * branch on the same flag, so the layout that is inflated and the setup that runs always agree.
 */
package com.jallalia.encryptalbum.ui.circle


import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.encryptalbum.R
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.extraData
import com.jallalia.lib.extend.extraId
import com.jallalia.lib.extend.extraStatus
import com.jallalia.lib.extend.extraValue
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.magicIndicator.MagicIndicator
import com.jallalia.lib.framework.widget.magicIndicator.ScaleTransitionPagerTitleView
import com.jallalia.lib.framework.widget.magicIndicator.ViewPagerHelper
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.CommonNavigator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerIndicator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerTitleView
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.indicators.LinePagerIndicator
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.CusAppActionLayout
import com.jallalia.lib.widget.TabFragmentPagerAdapter
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.extend.color
import com.jallalia.utlis.extend.dpx
import org.jetbrains.anko.startActivity

@Route(path = "/encrypt_album/moment_album")
class AllPhotoActivity : BaseActivity() {

    private val mViewModel by viewModels<AllPhotoModel>()

    /**
     * Null until initPager runs and stays null in the single-fragment layout, which is why the tab
     * click handler uses a safe call.
     */
    private var mViewPager: ViewPager? = null

    /**
     * Assigned only in initMagicIndicator, so reading it in the single-fragment layout would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCommonNavigator: CommonNavigator

    /**
     * The casts expect the types that go writes (Long, Int, Boolean, Int); an intent carrying
     * other types fails with ClassCastException on first access.
     */
    private val mAlbumId by lazy {
        intent.extraId as Long
    }

    private val mAllPhotoCount by lazy {
        intent.extraValue as Int
    }

    private val mHasPublicAlbum by lazy {
        intent.extraStatus as Boolean
    }

    /**
     * go defaults this to 0, and zero selects the all-photos fragment and the all-photos count in
     * the single-fragment layout.
     */
    private val mPublicAlbumCount by lazy {
        intent.extraData as Int
    }

    companion object {
        fun go(
            context: AppCompatActivity,
            albumId: Long,
            allPhotoCount: Int,
            hasPublicAlbum: Boolean,
            publicAlbumCount: Int = 0
        ) {
            context.startActivity<AllPhotoActivity>(
                "extraId" to albumId,
                "extraValue" to allPhotoCount,
                "extraStatus" to hasPublicAlbum,
                "extraData" to publicAlbumCount
            )
        }
    }

    /**
     * The layout must match the initUI branch, because each branch looks up view ids that exist in
     * only one of the two layouts.
     */
    override fun getContentViewId(): Int {
        return if (mHasPublicAlbum) {
            R.layout.activity_all_photo_with_public_album
        } else {
            R.layout.activity_all_photo
        }
    }

    override fun initUI() {
        super.initUI()
        if (mHasPublicAlbum) {
            initPager()
            initMagicIndicator()
        } else {
            initActionBar()
            // Passes on the alpha the action layout reports, so the count subtitle fades together
            // with the collapsing header.
            findViewById<CusAppActionLayout>(R.id.caal).setAlphaListener { alpha ->
                findViewById<CusAppActionLayout>(R.id.caal).subtitle.alpha = alpha
            }
            initHeader()
            // The null check stops a fragment that was restored after recreation from being added
            // a second time on top of itself.
            if (supportFragmentManager.findFragmentById(R.id.fl_container) == null) FragmentUtils.add(
                supportFragmentManager,
                if (mPublicAlbumCount != 0) PublicAlbumFragment.newInstance(mAlbumId) else AllPhotoFragment.newInstance(),
                R.id.fl_container
            )
        }
    }

    override fun initEventAndData() {

    }

    private fun initPager() {
        mViewPager = findViewById(R.id.viewPager)
        // With only two tabs, a limit of 2 keeps both pages attached while the user switches
        // between them.
        mViewPager?.offscreenPageLimit = 2
        mViewPager?.let {
            it.adapter = object : TabFragmentPagerAdapter(supportFragmentManager, getTabs()) {

                // Position 0 maps to all photos and any other position to the public album, which
                // matches the title order returned by getTabs.
                override fun getTabItem(position: Int): Fragment {
                    return if (position == 0) {
                        AllPhotoFragment.newInstance()
                    } else {
                        PublicAlbumFragment.newInstance(mAlbumId)
                    }
                }

                // Pages are kept alive instead of being destroyed
                override fun destroyItem(container: View, position: Int, `object`: Any) {
                }
            }
        }
    }

    private fun initMagicIndicator() {
        mCommonNavigator = CommonNavigator(getMActivity())
        mCommonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // The tab count comes from getTabs, so adding a title adds a tab; getTabItem must
                // then be extended too, or the new position falls through to the public album.
                return getTabs().size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleView = ScaleTransitionPagerTitleView(context)
                commonPagerTitleView.text = getTabs()[index]
                commonPagerTitleView.textSize = 20F
                commonPagerTitleView.gravity = Gravity.TOP
                // Normal and selected colors are the same, so selection shows only through the
                // scale transition and the dot indicator.
                commonPagerTitleView.normalColor = color(R.color.black_0c101b)
                commonPagerTitleView.selectedColor = color(R.color.black_0c101b)
                commonPagerTitleView.setNormalTypeface(Typeface.BOLD)
                commonPagerTitleView.setSelectTypeface(Typeface.BOLD)
                // Tapping a title switches the page, and the ViewPager binding below then moves
                // the indicator to that tab.
                commonPagerTitleView.setOnClickListener { mViewPager?.currentItem = index }
                return commonPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 2
                // Setting height, width and corner radius all to 6dp draws the line indicator as a
                // round dot.
                indicator.lineHeight = dpx(6F).toFloat()
                indicator.lineWidth = dpx(6F).toFloat()
                indicator.roundRadius = dpx(6F).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(color(R.color.green_00d394))
                return indicator
            }
        }
        findViewById<MagicIndicator>(R.id.magicIndicator).navigator = mCommonNavigator
        // Binding relays the ViewPager's scroll and selection events to the indicator, keeping the
        // dot under the current page.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magicIndicator), mViewPager)
    }

    private fun initActionBar() {
        val params =
            (findViewById<CusActionBar>(R.id.hideActionBar).layoutParams as ConstraintLayout.LayoutParams)
        // A top margin equal to the status bar height places the hidden action bar below the
        // status bar.
        params.setMargins(0, DensityUtil.getStatusBarHeight(getMActivity()), 0, 0)
        val back = findViewById<CusAppActionLayout>(R.id.caal).back
        back.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        back.setOnClickListener { finish() }
    }

    private fun initHeader() {
        val title =
            if (mPublicAlbumCount != 0) StringUtils.getString(R.string.encrypt_album_public_photo) else StringUtils.getString(
                R.string.app_moments_photo_album
            )
        // The subtitle count follows the same nonzero-public-count rule as the fragment choice in
        // initUI, so the header matches the page shown.
        val count = if (mPublicAlbumCount != 0) mPublicAlbumCount else mAllPhotoCount
        findViewById<CusAppActionLayout>(R.id.caal).setTitleText(title)
        findViewById<CusAppActionLayout>(R.id.caal).subtitle.visible()
        findViewById<CusAppActionLayout>(R.id.caal).subtitle.text =
            StringUtils.getString(R.string.album_totle_count, count.toString())
    }

    /**
     * Rebuilt from string resources on every call; the order of the array defines the page index
     * of each tab.
     */
    private fun getTabs(): Array<String> {
        return arrayOf(
            StringUtils.getString(R.string.encrypt_album_all_photo),
            StringUtils.getString(R.string.encrypt_album_public_photo)
        )
    }
}

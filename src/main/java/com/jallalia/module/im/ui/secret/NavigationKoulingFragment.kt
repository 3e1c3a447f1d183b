/*
 * Fragment that plays a looping guide video chosen by app language and shows one confirm button
 * whose label and action follow mTypeForNavigation. With TYPE_NO_CONVERSATION the button loads
 * contacts through ContactPresenter, and renderContactData then opens
 * SecretConversationMemberActivity if any exist, or a bottom invitation dialog if none do. Any
 * other type sends the button to the password screen. The video is set up and started in onStart
 * and stopped in onStop, so it is rebuilt on each start.
 */
package com.jallalia.module.im.ui.secret

import android.net.Uri
import android.os.Bundle
import com.jallalia.im.widgets.presenter.ContactContract
import com.jallalia.im.widgets.presenter.ContactPresenter
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.common.http.OtherSocketApi
import com.jallalia.lib.extend.show
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.im.R
import kotlinx.android.synthetic.main.fragment_private_conversation_navigation.*
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class NavigationKoulingFragment : BaseFragment(), ContactContract.View {

    private lateinit var mContactPresenter: ContactPresenter

    /**
     * The setter re-renders the button on every assignment, so the mode can change after creation;
     * while btn_confirm is null, the safe calls skip it.
     */
    var mTypeForNavigation = TYPE_NO_CONVERSATION
        set(value) {
            field=value
            viewNavigation()
        }

    var isResume: AtomicBoolean = AtomicBoolean(false)

    override fun getContentViewId(): Int = R.layout.fragment_private_conversation_navigation

    override fun initUI() {

        mContactPresenter = ContactPresenter()
        mContactPresenter.attachView(this)
        mContactPresenter.onCreated()
    }

    override fun initEventAndData() {
        // Missing arguments fall back to TYPE_NO_CONVERSATION. For example,
        // newInstance(TYPE_NO_KOULING) stores 0 and selects the set-password branch.
        mTypeForNavigation = arguments?.getInt(TYPE_FOR_NAVIGATION) ?: TYPE_NO_CONVERSATION

        viewNavigation()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (null != this.view && this.isAdded) {
            isResume.get()
        }
    }

    override fun onPause() {
        super.onPause()
        isResume.set(false)
    }

    override fun onResume() {
        super.onResume()
        isResume.set(true)
    }

    override fun onStop() {
        vv_navigation.stopPlayback()
        super.onStop()
    }

    override fun onStart() {
        super.onStart()

        // Reset on every start, because the info listener below clears it once video frames
        // render.
        vv_navigation.setBackgroundResource(R.color.theme_bg_color)

        // Locale.US.language is "en", so that value picks the English video, and the two
        // Traditional Chinese tags pick the hant video. Every other value, including other Chinese
        // tags, falls through to the default.
        when(IntlUtils.language){
            Locale.US.language->{
                vv_navigation.setVideoURI(Uri.parse("android.resource://" + context?.packageName + "/"+R.raw.navigation_private_conversation_en))
            }
            "zh-Hant","zh-Hant-HK"->{
                vv_navigation.setVideoURI(Uri.parse("android.resource://" + context?.packageName + "/"+R.raw.navigation_private_conversation_hant))
            }
            else->{
                vv_navigation.setVideoURI(Uri.parse("android.resource://" + context?.packageName + "/"+R.raw.navigation_private_conversation))
            }
        }

        vv_navigation.setOnPreparedListener { player ->
            player.apply {
                // Looping is set here because the MediaPlayer is only available once the video is
                // prepared.
                isLooping = true

                // MEDIA_INFO_VIDEO_RENDERING_START: drop the placeholder background
                setOnInfoListener { _, what, _ ->
                    if (what == 3) vv_navigation.setBackgroundColor(0)
                    true
                }
            }
        }

        // Calling start before preparation is fine for VideoView, which begins playback as soon as
        // it is prepared.
        vv_navigation.start()
    }

    private fun viewNavigation() {
        if (mTypeForNavigation == TYPE_NO_CONVERSATION) {
            btn_confirm?.let {
                it.text = context?.getString(R.string.string_add_friend)
            }
            btn_confirm?.setOnClickListener {
                // The button does not navigate by itself; the choice is made in renderContactData
                // from the list it receives.
                mContactPresenter.getContactList()
            }
        } else {
            btn_confirm?.let {
                it.text = context?.getString(R.string.string_set_kouling)
            }
            btn_confirm?.setOnClickListener {
                AroUtils.goModifyPassword(activity!!,8,10001)
            }
        }

    }

    override fun renderContactData(datas: MutableList<ContactEntity>, count: Int) {
        // count is not consulted; only whether datas is empty decides the path.
        if (datas.isNotEmpty()) {
            activity?.let {
                SecretConversationMemberActivity.go(it,true)
            }
        } else {
            context?.let {
                NiceDialog().setLayoutId(R.layout.dialog_secret_invitate_wx)
                    .setConvertListener(object : ViewConvertListener() {
                        override fun convertView(holder: ViewHolder?, dialog: BaseNiceDialog?) {
                            holder?.setOnClickListener(R.id.tv_cancel) {
                                dialog?.dismissAllowingStateLoss()
                            }
                            holder?.setOnClickListener(R.id.tv_invitation) {
                                // Records the share before handing off to the host. The dialog
                                // still closes when the host is not a SecretConversationActivity,
                                // because the as? cast then yields null and the call is skipped.
                                OtherSocketApi.analysisShareRecord()

                                (activity as? SecretConversationActivity)?.invitatonShare()

                                dialog?.dismissAllowingStateLoss()
                            }
                        }
                    }).setShowBottom(true).show(it)
            }
        }
    }

    companion object {
        const val TYPE_FOR_NAVIGATION = "type_for_navigation"

        //无聊天框
        const val TYPE_NO_CONVERSATION = 0x01

        //无口令
        const val TYPE_NO_KOULING = 0x00

        /**
         * Stores t in the arguments bundle, so it survives fragment recreation and is read back in
         * initEventAndData.
         */
        fun newInstance(t: Int): NavigationKoulingFragment =
            NavigationKoulingFragment().also {
                val bundle = Bundle()
                bundle.putInt(
                    TYPE_FOR_NAVIGATION, t)
                it.arguments = bundle
            }
    }
}

/*
 * Shows the teenager-mode settings screen, with its tip title, button text and the group_open
 * views depending on whether the mode is on. The starting state comes from ConfigManager. Later
 * changes arrive through mOpenTeenager on a ViewModel shared with the host activity. Tapping the
 * button opens the password screen, telling it whether a new password is being set.
 */
package com.jallalia.module.im.ui.teenager.fragment

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController

import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.teenager.fragment.viewmodel.TeenagerNavViewModel
import com.jallalia.module.login.utils.ConfigManager

class TeenagerSettingFragment : BaseFragment() {
    /**
     * Scoped to the activity, so this fragment and the password screen share one instance, and
     * results posted there reach this screen.
     */
    private val mViewModel: TeenagerNavViewModel by activityViewModels()

    override fun initUI() {
        super.initUI()
        // mOpenTeenager starts as null, so the first render must come from the stored
        // ConfigManager flag.
        initTeenager(ConfigManager.getInstance().teenagerMod)
        val tvSetting = requireView().findViewById<AppCompatTextView>(R.id.homeTvSetting)
        tvSetting.setOnDebouncedClickListener {
            // The flag is read at click time, not at setup: with the mode off, settingPassword is
            // true; with it on, false.
            findNavController().navigate(
                R.id.home_action_home_teenagersettingfragment_to_home_teenagerpasswordfragment,
                bundleOf(
                    "settingPassword" to !ConfigManager.getInstance().teenagerMod
                )
            )
        }
    }

    /**
     * When true, it shows the "has open" title and the close text and hides group_open. When
     * false, it shows the plain title and the open text and makes group_open visible.
     */
    private fun initTeenager(isOpen: Boolean) {
        if (isOpen) {
            requireView().findViewById<AppCompatTextView>(R.id.homeTTvTipTitle).text =
                getString(R.string.im_teenager_mode_has_open)

            requireView().findViewById<AppCompatTextView>(R.id.homeTvSetting).text =
                getString(R.string.im_close_teenager_mode)
            val group = requireView().findViewById<Group>(R.id.group_open)
            group.gone()
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.homeTTvTipTitle).text =
                getString(R.string.im_teenager_mode)
            requireView().findViewById<AppCompatTextView>(R.id.homeTvSetting).text =
                getString(R.string.im_open_teenager_mode)
            requireView().findViewById<Group>(R.id.group_open).visible()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_teenager_setting
    }

    override fun initEventAndData() {
        observe(mViewModel.mOpenTeenager) {
            // Skips the initial null so the state rendered from ConfigManager is not replaced.
            if (null != it) initTeenager(it)
        }
    }
}

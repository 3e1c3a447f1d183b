package com.jallalia.module.setting.ui.safe.screenpwd

import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.module.setting.presenter.PersonalPresenter

/**
 * The screen password page opened from the safety settings to set (extraType 0), change (1) or
 * close (3) the password. It is a separate class so that it never counts as the lock screen.
 */
@RequiresPresenter(PersonalPresenter::class)
class ScreenPwdChangeActivity : ScreenPwdActivity()

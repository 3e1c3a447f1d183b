/*
 * Presenter for that view, adding nothing to XPresenter.
 */
package com.jallalia.module.setting.presenter

import com.jallalia.lib.framework.presenter.XPresenter

class SecretKoulingPresenter : XPresenter<SecretKoulingContract.View>()

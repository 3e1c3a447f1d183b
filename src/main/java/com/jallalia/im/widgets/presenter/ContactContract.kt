/*
 * Declares the View contract that merges BaseView and ContactDataView into one interface.
 */
package com.jallalia.im.widgets.presenter

import com.jallalia.lib.framework.presenter.view.BaseView

class ContactContract {

    /**
     * renderContactData comes from ContactDataView.
     */
    interface View : BaseView, ContactDataView

}

package com.jallalia.im.widgets.presenter;

import com.jallalia.lib.bean.ContactEntity;

import java.util.List;

/**
 * The render call of ContactContract.View. Declared in Java so that views may take the list as List or MutableList.
 * count is passed on its own rather than taken from the list size.
 */
public interface ContactDataView {

    void renderContactData(List<ContactEntity> datas, int count);

}

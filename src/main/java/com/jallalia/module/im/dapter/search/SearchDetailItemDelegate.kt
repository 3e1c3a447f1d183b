/*
 * Binds results with SearchItemDelegate's logic and keyword, which defaults to
 * SearchUtils.mKeyWord, inflating item_search_detail_result.
 */
package com.jallalia.module.im.dapter.search

import android.content.Context
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.SearchUtils

class SearchDetailItemDelegate(context: Context, keyWord: String = SearchUtils.mKeyWord) : SearchItemDelegate(context, keyWord) {

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_search_detail_result
    }
}

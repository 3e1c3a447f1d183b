/*
 * Section titles for the search results, each holding its localized text. The strings are read
 * through Utils.getContext() when the enum is first used, so that context must be ready by then.
 */
package com.jallalia.module.im.dapter.search

import com.jallalia.module.im.R
import com.jallalia.utlis.Utils

enum class SearchLabel(val text: String) {
    LABEL_CONTACT(Utils.getContext().getString(R.string.im_contact)),
    LABEL_CLOSE(Utils.getContext().getString(R.string.im_show_less)),
    LABEL_EXPAND(Utils.getContext().getString(R.string.im_contact)),
    LABEL_GROUP(Utils.getContext().getString(R.string.im_group_chat)),
    LABEL_CONVERSATION(Utils.getContext().getString(R.string.im_chat_record_2)),
    LABEL_SECRET_CONVERSATION(Utils.getContext().getString(R.string.im_private_conversation)),
}

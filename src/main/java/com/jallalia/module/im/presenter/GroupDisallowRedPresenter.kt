/*
 * Turns group member records into a contact list that is sorted and split into letter sections for
 * the view. makeContactEntity builds the list in a coroutine on the default dispatcher. It gives
 * each contact a sort letter from the pinyin of its remark, sorts the list, and marks where each
 * letter section starts. It then awaits that work inside a main-dispatcher coroutine and hands the
 * finished list to mView.renderList.
 */
package com.jallalia.module.im.presenter

import android.text.TextUtils
import com.jallalia.lib.bean.BeanUnopenRedMember
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.widget.contact.pinyin.CharacterParser
import com.jallalia.lib.widget.contact.pinyin.PinyinComparator
import java.util.Collections

class GroupDisallowRedPresenter : SocketLiveData<GroupDisallowRedContract.View>() {

    /**
     * Shared parser whose getSelling converts a contact's remark into the spelling from which the
     * sort letter is taken.
     */
    val characterParser = CharacterParser.getInstance()

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d("监听生命周期----onDestroy")
    }

    private fun makeContactEntity(oldList: List<BeanUnopenRedMember>, groupId: Long) {
        mLaunch(mMain) {
            // Build and sort the contact list off the main thread
            val await = mLaunch(mDefault) {
                val list: MutableList<ContactEntity> = ArrayList()
                oldList.forEach {
                    val mHeaderChar = it.userIcon
                    val mHeaderURL = it.nickName
                    // The remark is looked up for each member within this group, and the sort
                    // letter below is derived from it.
                    val groupMemberRemark =
                        IMGroupManager.getInstance().getGroupMemberRemark(
                            groupId,
                            it.id.toLong()
                        )
                    ContactEntity(
                        it.id.toLong(),
                        mHeaderChar,
                        mHeaderURL,
                        groupMemberRemark,
                        type = 2
                    ).apply {
                        var pinyin = characterParser.getSelling(this.getRemark())
                        // Only the first character of the spelling is kept, in uppercase, and an
                        // empty or null spelling yields "#". For example, a spelling starting with
                        // "z" gives "Z".
                        val sortString =
                            if (TextUtils.isEmpty(pinyin)) "#" else pinyin.substring(0, 1)
                                .uppercase()
                        // Any first character outside A to Z, such as a digit, is filed under "#",
                        // so all non-letters share one section.
                        if (sortString.matches("[A-Z]".toRegex())) {
                            this.setSortLetters(sortString.uppercase())
                        } else {
                            this.setSortLetters("#")
                        }
                        list.add(this)
                    }
                }
                // Sorting must come before tagging, because each tag compares an entry with its
                // neighbour in the final order.
                Collections.sort(list, PinyinComparator())
                // tag is true for the first entry of each run of equal sort letters. For example,
                // the letters A, A, B give the tags true, false, true.
                list.forEachIndexed { index, contactEntity ->
                    if (index == 0) {
                        contactEntity.tag = true
                    } else {
                        contactEntity.tag = list[index - 1].sortLetters != contactEntity.sortLetters
                    }
                }
                list
            }
            // await suspends until the background list is ready, so renderList runs in the
            // main-dispatcher coroutine.
            mView.renderList(await.await())
        }

    }

    fun getGroupDisallowRedMember(groupId: Long) {
    }

    fun allowMemberOpenRed(groupId: Long, memberId: Long) {
    }
}

/*
 * A translucent Activity that only relays a message. go() passes the message as a Serializable
 * extra. onCreate then opens ChatActivity as a single conversation with the message's contactId
 * and passes the message along. The activity finishes right away in every case.
 */
package com.jallalia.module.im.ui.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import java.io.Serializable

class SingleTranslucentActivity : AppCompatActivity() {
    companion object {
        fun go(context: Context, msgFromGroup: IMBeanMessage) {
            val intent = Intent(context, SingleTranslucentActivity::class.java)
            intent.putExtra("msg_from_group", msgFromGroup as Serializable)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra or one of another type gives null, and the activity just finishes
        // without opening a chat.
        val msgFromGroup = intent.getSerializableExtra("msg_from_group") as? IMBeanMessage
        msgFromGroup?.let {
            ChatActivity.go(this, it.contactId, IMConversationType.Single, it)
            finish()
        } ?: let {
            finish()
        }
    }
}

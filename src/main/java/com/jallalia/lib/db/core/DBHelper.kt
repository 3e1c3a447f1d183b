/*
 * Defines and migrates the schema of an encrypted SQLite database through WCDB's SQLiteOpenHelper,
 * which is keyed with the UTF-8 bytes of the password and uses a fixed cipher configuration. On a
 * fresh file the helper calls onCreate, which builds every table and index in its current shape
 * through createTable. When the stored schema version is below DEFAULT_VERSION, the helper calls
 * onUpgrade instead, which replays every migration step newer than the stored version, in
 * ascending order. onDelete removes the database file resolved from the same path. The column
 * lists in createTable and the steps in onUpgrade must describe the same final schema.
 */
package com.jallalia.lib.db.core

import android.content.Context
import com.tencent.wcdb.DatabaseErrorHandler
import com.tencent.wcdb.database.SQLiteCipherSpec
import com.tencent.wcdb.database.SQLiteDatabase
import com.tencent.wcdb.database.SQLiteOpenHelper
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.DEFAULT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.NULL
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.UNIQUE

/**
 * The constructor arguments go straight to the superclass, so the key, file path and cipher are
 * fixed once the helper exists. Because context, path and pwd are vars, reassigning them later
 * changes only what onDelete reads; it does not re-key or move the open database.
 */
class DBHelper(var context: Context, var path: String, var pwd: String) :
    SQLiteOpenHelper(context, path, pwd.toByteArray(), cipher, null, DEFAULT_VERSION, errorHandler) {
    companion object {
        /**
         * Schema version stored in the database file. It must be one more than the highest
         * threshold tested in onUpgrade (68), so that a database at version 68 still runs the
         * final block. Raising it without adding a matching block makes the helper record the new
         * version while changing nothing.
         */
        private val DEFAULT_VERSION = 69

        /**
         * Shared by every instance. An existing encrypted file opens only with the same key, page
         * size and SQLCipher compatibility version it was written with, so changing either setting
         * here makes existing files unreadable under the same password.
         */
        val cipher = SQLiteCipherSpec()
            .setPageSize(1024)
            .setSQLCipherVersion(3)

        /**
         * The handler's body is empty, so a corruption report triggers no action of its own in
         * this code.
         */
        val errorHandler = DatabaseErrorHandler { }
    }


    //表单创建
    override fun onCreate(db: SQLiteDatabase?) {
        // Runs only when the file has no schema yet, so fresh installs get the full current layout
        // in one pass and never execute any onUpgrade step.
        createTable(db)
    }

    /**
     * Every statement is null-guarded with db?., so a null database skips all table and index
     * creation without throwing. Column specs are built from Anko type constants joined with +. A
     * table declared as INTEGER PRIMARY KEY UNIQUE takes its id from the inserted data. One
     * declared with AUTOINCREMENT gets ids that SQLite never reuses after rows are deleted.
     */
    private fun createTable(db: SQLiteDatabase?) {
        // Ids here are supplied by the inserted rows, and the two time columns are integers like
        // every other timestamp in this schema.
        db?.createTable("mail", true
            , "id" to INTEGER + PRIMARY_KEY + UNIQUE
            , "title" to TEXT
            , "content" to TEXT
            , "status" to INTEGER
            , "send_time" to INTEGER
            , "create_time" to INTEGER
            , "read_status" to INTEGER
        )

        // im_at_message, im_important_thing and im_later_process share one column layout. A change
        // to one is not carried to the others, and each also has its own createTable call in
        // onUpgrade that must match.
        db?.createTable("im_at_message", true
            , "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT
            , "msgId" to INTEGER
            , "serverId" to INTEGER
            , "chatId" to INTEGER
            , "type" to INTEGER
            , "laterAddTime" to INTEGER)

        db?.createTable("im_important_thing", true
            , "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT
            , "msgId" to INTEGER
            , "serverId" to INTEGER
            , "chatId" to INTEGER
            , "type" to INTEGER
            , "laterAddTime" to INTEGER)

        // Besides unReadCount and atCount, this table keeps per-conversation draft, pin (top) and
        // notice state. In older databases those columns were added in migration steps 11, 14 and
        // 28.
        db?.createTable("im_conversation", true
            , "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT
            , "contactId" to INTEGER
            , "conversation_at" to TEXT
            , "tokenTime" to INTEGER
            , "type" to INTEGER
            , "token" to TEXT
            , "chat_type" to INTEGER
            , "draft" to TEXT
            , "draftTime" to INTEGER
            , "unReadCount" to INTEGER
            , "atCount" to INTEGER
            , "last_time" to INTEGER
            , "top" to INTEGER
            , "notice" to INTEGER)

        // Longest table. Every column added by an im_group step in onUpgrade must also appear
        // here, because fresh installs never run onUpgrade. The column name "un_recv_packet "
        // keeps its trailing space, matching the spelling used in step 27.
        db?.createTable("im_group", true
            , "id" to INTEGER + PRIMARY_KEY + UNIQUE
            , "groupName" to TEXT
            , "groupIcon" to TEXT
            , "num" to INTEGER
            , "information" to TEXT
            , "owner" to INTEGER
            , "label" to TEXT
            , "memberlist" to TEXT
            , "memberIds" to TEXT
            , "createtime" to INTEGER
            , "updatetime" to INTEGER
            , "top" to INTEGER
            , "notice" to INTEGER
            , "killStatus" to INTEGER
            , "status" to INTEGER
            , "protect" to INTEGER
            , "bannedReason" to TEXT
            , "bannedTime" to INTEGER
            , "mangerIds" to TEXT
            , "autoRed" to INTEGER
            , "destroy" to INTEGER
            , "screen" to INTEGER
            , "last_clear" to INTEGER
            , "timer_clear" to INTEGER
            , "timer_time" to INTEGER
            , "show_red_amount" to INTEGER
            , "has_g_clr" to INTEGER
            , "has_g_des" to INTEGER
            , "group_our_pay" to INTEGER
            , "group_cloud_pay" to INTEGER
            , "un_recv_packet " to INTEGER
            , "isManager" to INTEGER
            , "current_am" to INTEGER
            , "time_am" to INTEGER
            , "account" to TEXT
            , "group_super" to INTEGER
            , "group_super_expired" to INTEGER
            , "shut_up" to INTEGER
            , "shut_up_time" to INTEGER
            , "group_manager_authority" to TEXT
            , "dismiss_status" to INTEGER
            , "group_punishment" to INTEGER
            , "group_punishment_time" to INTEGER
            , "knowledge" to INTEGER
            , "nameUpdate" to INTEGER
            , "groupMemberCountHide" to INTEGER
            , "albumAdminLimit" to INTEGER
            , "maxNumber" to INTEGER
            , "superMaxNumber" to INTEGER
            , "messageInterval" to INTEGER
            , "show_group_member" to INTEGER
            , "groupShowMemberCount" to INTEGER
            , "show_group_func_message" to INTEGER
            , "show_invite_message" to INTEGER
        )

        // Its id comes from the inserted data. Lookups by groupId, or by groupId plus contactId,
        // go through the two indexes created at the end of this method.
        db?.createTable("im_group_member", true
            , "id" to INTEGER + PRIMARY_KEY + UNIQUE
            , "groupId" to INTEGER
            , "contactId" to INTEGER
            , "remark" to TEXT)

        // Friend records carry relation, blacklist, VIP, risk, punishment and clearing settings.
        // Each column added to im_friend in onUpgrade has to be repeated in this list for fresh
        // databases.
        db?.createTable("im_friend", true
            , "id" to INTEGER + PRIMARY_KEY + UNIQUE
            , "account" to TEXT
            , "remark" to TEXT
            , "icon" to TEXT
            , "nickName" to TEXT
            , "gender" to INTEGER
            , "updatetime" to INTEGER
            , "top" to INTEGER
            , "notice" to INTEGER
            , "relation" to INTEGER
            , "destroy" to INTEGER
            , "screen" to INTEGER
            , "clearSwitch" to INTEGER
            , "clearTime" to INTEGER
            , "clearUpdateTime" to INTEGER
            , "riskStatus" to INTEGER
            , "riskTime" to INTEGER
            , "isBlack" to INTEGER
            , "private_conversation" to INTEGER
            , "private_time" to INTEGER
            , "friend_star_friend_time" to INTEGER
            , "vip" to INTEGER
            , "vip_expire_time" to INTEGER
            , "vip_color" to INTEGER
            , "vip_experience" to TEXT
            , "vip_pendant" to INTEGER
            , "conceal_account" to INTEGER
            , "sign_type" to INTEGER
            , "sensitive_word" to TEXT
            , "l_punishment" to INTEGER
            , "r_punishment" to INTEGER
            , "remark_icon" to TEXT
            , "friend_log_out" to INTEGER)

        // Main message table, with the most indexes below. Rows inserted here without
        // readStatusMark receive 1 through the DEFAULT clause. The self column is declared with
        // Anko's NULL type constant.
        db?.createTable("im_message", true
            , "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT
            , "serverId" to INTEGER
            , "chatId" to INTEGER
            , "contactId" to INTEGER
            , "content" to TEXT
            , "content_simple" to TEXT
            , "extra" to TEXT
            , "self" to NULL
            , "status" to INTEGER
            , "unReadStatus" to INTEGER
            , "type" to INTEGER
            , "contentType" to INTEGER
            , "msgChildType" to INTEGER
            , "updatetime" to INTEGER
            , "delStatus" to INTEGER
            , "look_Time" to INTEGER
            , "destroy" to INTEGER
            , "bubble_id" to INTEGER
            , "read_count" to INTEGER
            , "total_read_count" to INTEGER
            , "readStatusMark" to INTEGER + DEFAULT("1"))

        // Friend-request rows with an auto-assigned id. request_type, method, who_share and
        // bubble_id reach older databases through steps 33, 35, 43 and 51.
        db?.createTable("im_friend_apply", true
            , "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT
            , "contactId" to INTEGER
            , "icon" to TEXT
            , "nickName" to TEXT
            , "createtime" to INTEGER
            , "status" to INTEGER
            , "readStatus" to INTEGER
            , "way" to TEXT
            , "request_type" to INTEGER
            , "method" to TEXT
            , "who_share" to TEXT
            , "bubble_id" to INTEGER)

        // Uses the same first fifteen columns as im_message, without the columns that im_message
        // gained later (look_Time onward).
        db?.createTable("im_customer_msg", true
            , "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT
            , "serverId" to INTEGER
            , "chatId" to INTEGER
            , "contactId" to INTEGER
            , "content" to TEXT
            , "content_simple" to TEXT
            , "extra" to TEXT
            , "self" to NULL
            , "status" to INTEGER
            , "unReadStatus" to INTEGER
            , "type" to INTEGER
            , "contentType" to INTEGER
            , "msgChildType" to INTEGER
            , "updatetime" to INTEGER
            , "delStatus" to INTEGER)

        // Its id comes from the inserted data. The createTable call in step 12 lists contactId
        // before icon; the resulting columns are the same set.
        db?.createTable("TABLE_CUSTOMER_SEV_STAFF", true
            , "id" to INTEGER + PRIMARY_KEY + UNIQUE
            , "icon" to TEXT
            , "contactId" to INTEGER
            , "updatetime" to INTEGER
            , "nickName" to TEXT)

        // Minimal table with an auto-assigned id, a text remark and a creation time.
        db?.createTable("im_often", true
            , "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT
            , "remark" to TEXT
            , "createtime" to INTEGER)

        // Created for older databases in step 13 with the same columns.
        db?.createTable("im_auth", true
            , "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT
            , "key" to TEXT
            , "icon" to TEXT
            , "name" to TEXT
            , "sv" to TEXT
            , "updatetime" to INTEGER)


        // Same layout as im_at_message and im_important_thing.
        db?.createTable("im_later_process", true
            , "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT
            , "msgId" to INTEGER
            , "serverId" to INTEGER
            , "chatId" to INTEGER
            , "type" to INTEGER
            , "laterAddTime" to INTEGER)

        // bubble_id is included here. Databases that got this table in step 15 receive bubble_id
        // later, in step 51.
        db?.createTable("im_greet_msg", true
            , "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT
            , "applyId" to INTEGER
            , "contactId" to INTEGER
            , "content" to TEXT
            , "type" to INTEGER
            , "updatetime" to INTEGER
            , "bubble_id" to INTEGER)
        //创建索引
        db?.execSQL("CREATE INDEX idx_msgByChatIdAndTypeTimeDesc ON im_message (chatId, type,delStatus,updatetime,unReadStatus)")
        // SQLite uses a composite index only from its leftmost columns. For example,
        // idx_msgByLastMsg (chatId, type, updatetime) can serve a query that filters by chatId and
        // type and orders by updatetime, but not one that filters by updatetime alone.
        db?.execSQL("CREATE INDEX idx_msgBySendStatusAndTypeTime ON im_message (status,delStatus,updatetime)")
        db?.execSQL("CREATE INDEX idx_msgByMsgDestroy ON im_message (chatId,type,delStatus,look_Time,destroy)")
        db?.execSQL("CREATE INDEX idx_msgByMsgRepeat ON im_message (serverId,chatId,contactId,type)")
        db?.execSQL("CREATE INDEX idx_msgByMsgGroupNotice ON im_message (chatId,type,delStatus,extra,updatetime)")
        db?.execSQL("CREATE INDEX idx_msgByLastMsg ON im_message (chatId,type,updatetime)")
        // Unlike the others, this index leads with self rather than chatId, so it serves queries
        // that filter on self across all chats.
        db?.execSQL("CREATE INDEX idx_msgByMsgAt ON im_message ( self, delStatus, updatetime,  readStatusMark, contentType, type )")
        // idx_groupId covers only groupId, a leftmost prefix of idx_group_member (groupId,
        // contactId).
        db?.execSQL("CREATE INDEX idx_groupId ON im_group_member (groupId)")
        db?.execSQL("CREATE INDEX idx_group_member ON im_group_member (groupId,contactId)")
    }

    //升级表
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Each block tests oldVersion <= N with no else, so migrations accumulate. For example, a
        // database at version 30 runs every block from 30 through 68 in file order, while one at
        // 68 runs only the last block. In SQLite, ALTER TABLE ADD COLUMN gives existing rows NULL
        // in the new column and fails if the column already exists. Each step must therefore run
        // at most once per database, which the ascending thresholds ensure. New steps belong at
        // the end with the next threshold.
        if (oldVersion <= 1) {
            db?.execSQL("Alter table im_message add column serverId INTEGER ");
        }
        if (oldVersion <= 2) {
            db?.execSQL("Alter table im_friend add column account TEXT ");
        }
        if (oldVersion <= 3) {
            db?.execSQL("Alter table im_message add column msgChildType INTEGER ");
        }
        if (oldVersion <= 5) {
            db?.execSQL("Alter table im_group add column protect INTEGER ");
        }
        if (oldVersion <= 6) {
            db?.execSQL("Alter table im_group add column memberIds TEXT ");
        }
        // Creates the member table for databases older than step 7. The columns match those in
        // createTable.
        if (oldVersion <= 7) {
            db?.createTable("im_group_member", true
                , "id" to INTEGER + PRIMARY_KEY + UNIQUE
                , "groupId" to INTEGER
                , "contactId" to INTEGER
                , "remark" to TEXT)
        }
        if (oldVersion <= 8) {
            db?.execSQL("Alter table im_message add column delStatus INTEGER ");
        }
        // Adds two columns in one step. Both run in sequence, and the second is reached only if
        // the first succeeds.
        if (oldVersion <= 9) {
            db?.execSQL("Alter table im_message add column content_simple TEXT ");
            db?.execSQL("Alter table im_message add column extra TEXT ");
        }
        // Creates the customer-message table with the column set that im_message had at this
        // point.
        if (oldVersion <= 10) {
            db?.createTable("im_customer_msg", true
                , "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT
                , "serverId" to INTEGER
                , "chatId" to INTEGER
                , "contactId" to INTEGER
                , "content" to TEXT
                , "content_simple" to TEXT
                , "extra" to TEXT
                , "self" to NULL
                , "status" to INTEGER
                , "unReadStatus" to INTEGER
                , "type" to INTEGER
                , "contentType" to INTEGER
                , "msgChildType" to INTEGER
                , "updatetime" to INTEGER
                , "delStatus" to INTEGER)
        }
        if (oldVersion <= 11) {
            db?.execSQL("Alter table im_conversation add column draft TEXT ");
            db?.execSQL("Alter table im_conversation add column chat_type INTEGER ");
        }
        // Adds the customer-service staff table for databases at version 12 or lower.
        if (oldVersion <= 12) {
            //增加客服表单
            db?.createTable("TABLE_CUSTOMER_SEV_STAFF", true
                , "id" to INTEGER + PRIMARY_KEY + UNIQUE
                , "contactId" to INTEGER
                , "icon" to TEXT
                , "updatetime" to INTEGER
                , "nickName" to TEXT)

        }
        if (oldVersion <= 13) {
            //增加载入验证表单
            db?.createTable("im_auth", true
                , "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT
                , "key" to TEXT
                , "icon" to TEXT
                , "name" to TEXT
                , "sv" to TEXT
                , "updatetime" to INTEGER)
        }

        // Adds five conversation columns in one step. Existing conversations get NULL for counts,
        // last_time, top and notice until they are written again.
        if (oldVersion <= 14) {
            db?.execSQL("Alter table im_conversation add column unReadCount INTEGER ");
            db?.execSQL("Alter table im_conversation add column atCount INTEGER ");
            db?.execSQL("Alter table im_conversation add column last_time INTEGER ");
            db?.execSQL("Alter table im_conversation add column top INTEGER ");
            db?.execSQL("Alter table im_conversation add column notice INTEGER ");
        }
        // Creates two tables in one step. im_greet_msg is created without bubble_id here; that
        // column is added in step 51, which every database reaching this block also runs.
        if (oldVersion <= 15) {
            db?.createTable("im_later_process", true
                , "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT
                , "msgId" to INTEGER
                , "serverId" to INTEGER
                , "chatId" to INTEGER
                , "type" to INTEGER
                , "laterAddTime" to INTEGER)

            db?.createTable("im_greet_msg", true
                , "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT
                , "applyId" to INTEGER
                , "contactId" to INTEGER
                , "content" to TEXT
                , "type" to INTEGER
                , "updatetime" to INTEGER)
        }
        if (oldVersion <= 16) {
            db?.execSQL("Alter table im_group add column bannedReason TEXT ")
            db?.execSQL("Alter table im_group add column bannedTime INTEGER ")
        }
        if (oldVersion <= 17) {
            db?.execSQL("Alter table im_group add column mangerIds TEXT ")
        }
        if (oldVersion <= 18) {
            db?.execSQL("Alter table im_group add column autoRed INTEGER ")
        }
        // Plain CREATE INDEX fails if the index already exists. Only databases at version 19 or
        // lower reach it, and the index was not yet present at those versions.
        if (oldVersion <= 19) {
            db?.execSQL("CREATE INDEX idx_msgByChatIdAndTypeTimeDesc ON im_message (chatId, type,delStatus,updatetime,unReadStatus)")
        }
        if (oldVersion <= 20) {
            db?.execSQL("Alter table im_message add column look_Time INTEGER ")
            db?.execSQL("Alter table im_message add column destroy INTEGER ")
            db?.execSQL("Alter table im_group add column destroy INTEGER ")
            db?.execSQL("Alter table im_group add column screen INTEGER ")
            db?.execSQL("Alter table im_friend add column destroy INTEGER ")
            db?.execSQL("Alter table im_friend add column screen INTEGER ")
        }
        if (oldVersion <= 21) {
            db?.execSQL("Alter table im_group add column timer_clear INTEGER ")
            db?.execSQL("Alter table im_group add column last_clear INTEGER ")
            db?.execSQL("Alter table im_group add column show_red_amount INTEGER ")
        }
        if (oldVersion <= 22) {
            db?.execSQL("Alter table im_group add column has_g_clr INTEGER ")
            db?.execSQL("Alter table im_group add column has_g_des INTEGER ")
        }
        // Drops and recreates the index with the same columns. For example, a database at version
        // 19 creates it in step 19, then drops and recreates it here in the same run.
        if (oldVersion <= 23) {
            db?.execSQL("drop index idx_msgByChatIdAndTypeTimeDesc")
            db?.execSQL("CREATE INDEX idx_msgByChatIdAndTypeTimeDesc ON im_message (chatId, type,delStatus,updatetime,unReadStatus)")
        }
        // Adds indexes on status, delete state and destroy timing. look_Time and destroy already
        // exist by this point, because step 20 runs first for any database reaching this block.
        if (oldVersion <= 24) {
            db?.execSQL("CREATE INDEX idx_msgBySendStatusAndTypeTime ON im_message (status,delStatus,updatetime)")
            db?.execSQL("CREATE INDEX idx_msgByMsgDestroy ON im_message (chatId,type,delStatus,look_Time,destroy)")
        }
        if (oldVersion <= 25) {
            db?.execSQL("CREATE INDEX idx_msgByMsgRepeat ON im_message (serverId,chatId,contactId,type)")
            db?.execSQL("CREATE INDEX idx_msgByMsgGroupNotice ON im_message (chatId,type,delStatus,extra,updatetime)")
            db?.execSQL("CREATE INDEX idx_msgByLastMsg ON im_message (chatId,type,updatetime)")
        }
        if (oldVersion <= 26) {
            db?.execSQL("Alter table im_group add column group_cloud_pay INTEGER ");
            db?.execSQL("Alter table im_group add column group_our_pay INTEGER ");
        }
        // The column name keeps its trailing space, matching the "un_recv_packet " entry in
        // createTable.
        if (oldVersion <= 27) {
            db?.execSQL("Alter table im_group add column un_recv_packet  INTEGER ");
        }
        if (oldVersion <= 28) {
            db?.execSQL("Alter table im_conversation add column draftTime INTEGER ");
        }
        if (oldVersion <= 29) {
            db?.execSQL("Alter table im_friend add column clearSwitch INTEGER ");
            db?.execSQL("Alter table im_friend add column clearTime INTEGER ");
            db?.execSQL("Alter table im_friend add column clearUpdateTime INTEGER ");
        }

        if (oldVersion <= 30) {
            db?.execSQL("Alter table im_group add column timer_time INTEGER ")
        }

        if (oldVersion <= 31) {
            db?.execSQL("Alter table im_group add column isManager INTEGER ")
        }

        if (oldVersion <= 32) {
            db?.execSQL("Alter table im_friend add column riskStatus INTEGER ")
            db?.execSQL("Alter table im_friend add column riskTime INTEGER ")
        }

        if (oldVersion <= 33) {
            db?.execSQL("Alter table im_friend_apply add column request_type INTEGER ");
        }

        if (oldVersion <= 34) {
            db?.execSQL("Alter table im_group add column current_am INTEGER ");
            db?.execSQL("Alter table im_group add column time_am INTEGER ");
        }

        if (oldVersion <= 35) {
            db?.execSQL("Alter table im_friend_apply add column method TEXT ");
        }

        if (oldVersion <= 36) {
            db?.execSQL("Alter table im_friend add column isBlack INTEGER ")
        }

        // Adds readStatusMark. Existing rows get NULL for the new column; the default of 1 applies
        // only to tables built by createTable.
        if (oldVersion <= 37) {
            db?.execSQL("Alter table im_message add column readStatusMark INTEGER ")
        }
        //创建新表IMPORTANT_THING
        if (oldVersion <= 38) {
            db?.createTable("im_important_thing", true
                , "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT
                , "msgId" to INTEGER
                , "serverId" to INTEGER
                , "chatId" to INTEGER
                , "type" to INTEGER
                , "laterAddTime" to INTEGER)
        }
        if (oldVersion <= 39) {
            db?.execSQL("Alter table im_friend add column private_conversation INTEGER ")
            db?.execSQL("Alter table im_friend add column private_time INTEGER ")
        }
        // Adds the index that leads with self. readStatusMark and contentType, which it also
        // covers, already exist because steps 3 and 37 run first for any database reaching this
        // block.
        if (oldVersion <= 40) {
            db?.execSQL("CREATE INDEX idx_msgByMsgAt ON im_message ( self, delStatus, updatetime,  readStatusMark, contentType, type )")
        }
        //im_at_message 表增加
        if (oldVersion <= 41) {
            db?.createTable("im_at_message", true
                , "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT
                , "msgId" to INTEGER
                , "serverId" to INTEGER
                , "chatId" to INTEGER
                , "type" to INTEGER
                , "laterAddTime" to INTEGER)
        }

        if (oldVersion <= 42) {
            db?.execSQL("Alter table im_friend add column friend_star_friend_time INTEGER ")
        }
        if (oldVersion <= 43) {
            db?.execSQL("Alter table im_friend_apply add column who_share TEXT ")
        }

        if (oldVersion <= 44) {
            db?.execSQL("Alter table im_group add column account TEXT ");
            db?.execSQL("Alter table im_group add column group_super INTEGER ");
            db?.execSQL("Alter table im_group add column group_super_expired INTEGER ");
            db?.execSQL("Alter table im_group add column dismiss_status INTEGER ");
        }

        if (oldVersion <= 45) {
            db?.execSQL("Alter table im_friend add column vip INTEGER ")
            db?.execSQL("Alter table im_friend add column vip_expire_time INTEGER ")
            db?.execSQL("Alter table im_friend add column vip_color INTEGER ")
        }
        if (oldVersion <= 46) {
            db?.execSQL("Alter table im_friend add column vip_experience TEXT ")
        }
        if (oldVersion <= 47) {
            db?.execSQL("Alter table im_friend add column vip_pendant INTEGER ")
        }
        if (oldVersion <= 48) {
            db?.execSQL("Alter table im_friend add column conceal_account INTEGER ")
        }
        // There is no block with threshold 49, so a database at version 49 or 50 both enter here.
        // The step after it begins at 51.
        if (oldVersion <= 50) {
            db?.execSQL("Alter table im_message add column bubble_id INTEGER ")
        }

        if (oldVersion <= 51) {
            db?.execSQL("Alter table im_greet_msg add column bubble_id INTEGER ")
            db?.execSQL("Alter table im_friend_apply add column bubble_id INTEGER ")
        }

        // The mail table is created for older databases with the same columns as in createTable.
        if (oldVersion <= 52) {
            db?.createTable("mail", true
                , "id" to INTEGER + PRIMARY_KEY + UNIQUE
                , "title" to TEXT
                , "content" to TEXT
                , "status" to INTEGER
                , "send_time" to INTEGER
                , "create_time" to INTEGER
                , "read_status" to INTEGER
            )
        }

        if (oldVersion <= 53) {
            db?.execSQL("Alter table im_friend add column sign_type INTEGER ")
            db?.execSQL("Alter table im_friend add column sensitive_word TEXT ")
        }

        // Adds four im_group columns in one step, including group_manager_authority and the
        // shut_up fields.
        if (oldVersion <= 54) {
            db?.execSQL("Alter table im_group add column group_manager_authority TEXT ")
            db?.execSQL("Alter table im_group add column shut_up INTEGER ")
            db?.execSQL("Alter table im_group add column shut_up_time INTEGER ")
            db?.execSQL("Alter table im_group add column shut_up_ids TEXT ")
        }

        if (oldVersion <= 55) {
            db?.execSQL("Alter table im_friend add column l_punishment INTEGER ")
            db?.execSQL("Alter table im_friend add column r_punishment INTEGER ")
        }
        if (oldVersion <= 56) {
            db?.execSQL("Alter table im_group add column group_punishment INTEGER ")
            db?.execSQL("Alter table im_group add column group_punishment_time INTEGER ")
        }

        if (oldVersion <= 57) {
            db?.execSQL("Alter table im_friend add column remark_icon INTEGER ")
        }
        if (oldVersion <= 58) {
            db?.execSQL("Alter table im_group add column knowledge INTEGER ")
        }
        if (oldVersion <= 59) {
            db?.execSQL("Alter table im_group add column nameUpdate INTEGER ")
        }
        //增加群相关字段如群成员显示折叠，相册权限
        if (oldVersion <= 60) {
            db?.execSQL("Alter table im_group add column groupMemberCountHide INTEGER ")
            db?.execSQL("Alter table im_group add column albumAdminLimit INTEGER ")
        }
        if (oldVersion <= 61) {
            db?.execSQL("Alter table im_group add column maxNumber INTEGER ")
            db?.execSQL("Alter table im_group add column superMaxNumber INTEGER ")
        }

        // Adds the two member indexes. This step runs before the remaining column additions, and
        // its order relative to them does not matter, since those steps touch only im_group,
        // im_message and im_friend.
        if (oldVersion <= 62) {
            db?.execSQL("CREATE INDEX idx_groupId ON im_group_member ( groupId )")
            db?.execSQL("CREATE INDEX idx_group_member ON im_group_member ( groupId, contactId )")
        }
        if (oldVersion <= 63) {
            db?.execSQL("Alter table im_group add column messageInterval INTEGER ");
        }
        if (oldVersion <= 64) {
            db?.execSQL("Alter table im_group add column show_group_member INTEGER ");
        }
        if (oldVersion <= 65) {
            db?.execSQL("Alter table im_group add column groupShowMemberCount INTEGER ")
        }
        if (oldVersion <= 66) {
            db?.execSQL("Alter table im_message add column read_count INTEGER ")
            db?.execSQL("Alter table im_message add column total_read_count INTEGER ")
        }
        if (oldVersion <= 67) {
            db?.execSQL("Alter table im_friend add column friend_log_out INTEGER ")
        }
        // Final step. It pairs with DEFAULT_VERSION 69: the next schema change needs a block
        // testing oldVersion <= 69, a version bump to 70, and the same columns added to
        // createTable.
        if (oldVersion <= 68) {
            db?.execSQL("Alter table im_group add column show_group_func_message INTEGER ")
            db?.execSQL("Alter table im_group add column show_invite_message INTEGER ")

        }
    }

    //删除数据库
    fun onDelete(): Boolean {
        // Resolves path through Context.getDatabasePath and returns the Boolean from
        // SQLiteDatabase.deleteDatabase, which reports whether the file was deleted. It is not
        // tied to the helper's open connection, so callers need to close the helper before
        // deleting.
        return SQLiteDatabase.deleteDatabase(this.context.getDatabasePath(path))
    }

}

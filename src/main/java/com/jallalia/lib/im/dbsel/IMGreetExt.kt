/*
 * Subclasses GreetMsgDBManager and adds nothing, so it offers only the inherited greeting storage.
 */
package com.jallalia.lib.im.dbsel

import com.jallalia.lib.db.mgr.GreetMsgDBManager

class IMGreetExt : GreetMsgDBManager() {


}

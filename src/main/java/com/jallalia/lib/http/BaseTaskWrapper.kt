/*
 * Turns socket task outcomes into two caller-supplied callbacks. The constructor gives the request
 * method, payload, timeout and command, and setOnSuss and setOnFail register handlers that can be
 * chained. Each delivery through onResp, onResp2, onNetNot or onNetTimeOut is relaunched on the
 * main dispatcher when isMain is true, and on the default dispatcher otherwise. Handlers should be
 * set before the task can respond, because a missing handler drops the result without notice.
 */
package com.jallalia.lib.http

import com.jallalia.lib.arouter.goLoginActivity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.scoket.BeanResponse
import com.jallalia.lib.scoket.BeanResponse2
import com.jallalia.lib.scoket.task.ITaskWrapper
import com.jallalia.lib.utlis.UserInfoUtils

class BaseTaskWrapper(
    override val requestMethod: String,
    val map: Any? = null,
    override val outTime: Long,
    override val cmdOp: Int,
    val isMain:Boolean
) :
    ITaskWrapper {

    /**
     * Only the most recently registered handler is kept. If none is set, success results are
     * discarded.
     */
    private var onSuss: ((result: Any?, msg: String) -> Unit)? = null

    private var onFail: ((code: Int, msg: String, data: Any?) -> Unit)? = null

    fun setOnSuss(suss: (result: Any?, msg: String) -> Unit): BaseTaskWrapper {
        this.onSuss = suss
        return this
    }

    fun setOnFail(suss: (code: Int, msg: String, data: Any?) -> Unit): BaseTaskWrapper {
        this.onFail = suss
        return this
    }


    override fun onResp(s: BeanResponse?) {
        // Code 200 goes to onSuss. Code 10919 clears the user session and opens login without
        // calling either handler. Other codes go to onFail with the server's own code, and a null
        // response becomes -1000 with HttpCons.ERROR_NET.
        mLaunch(if(isMain) mMain else mDefault) {
            try {
                if (s != null && s.code == 200) {
                    onSuss?.invoke(s.data, s.msg)
                } else if (s != null && s.code == 10919) {
                    UserInfoUtils.getInstance().outLogin()
                    goLoginActivity()
                } else if (s != null) {
                    onFail?.invoke(s.code, s.msg, s.data)
                } else {
                    onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            } catch (e: Exception) {
                // An exception thrown by a handler is also caught here and reported through
                // onFail. This means onFail can run after onSuss has already started.
                e.printStackTrace()
                onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        }
    }

    override fun onResp2(s: BeanResponse2?) {
        mLaunch(if(isMain) mMain else mDefault) {
            try {
                // A null msg is set to empty before branching. The later ?: "" fallbacks still
                // protect the handler arguments.
                if (s?.msg == null) {
                    s?.msg = ""
                }
                if (s != null && s.code == 200) {
                    onSuss?.invoke(s.data, s.msg ?: "")
                } else if (s != null && s.code == 10919) {
                    UserInfoUtils.getInstance().outLogin()
                    goLoginActivity()
                } else if (s != null) {
                    onFail?.invoke(s.code, s.msg ?: "", s.data)
                } else {
                    // Here s is null, so the data passed on is always null.
                    onFail?.invoke(-1000, HttpCons.ERROR_NET, s?.data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        }
    }


    /**
     * No-network and timeout both report the same -1000 failure, so callers cannot tell them apart
     * by code.
     */
    override fun onNetNot() {
        mLaunch(if(isMain) mMain else mDefault) {
            onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
        }
    }

    override fun onNetTimeOut() {
        mLaunch(if(isMain) mMain else mDefault) {
            onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
        }
    }

    /**
     * Throws NullPointerException when the wrapper was built without a map.
     */
    override val param: Any
        get() = map!!


}

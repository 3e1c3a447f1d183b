package com.jallalia.module.user.ui.help

import com.alibaba.android.arouter.facade.annotation.Route
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.module.user.R
import kotlinx.android.synthetic.main.activity_problem_detail.*

/**问题详情
 * The title comes in the value extra and the answer, an HTML fragment, in the data extra.
 */
@Route(path = "/user/problem_detail")
class ProblemDetailActivity : BaseActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_problem_detail
    }

    override fun initEventAndData() {
        caal.setTitleText(intent.getExtraValue() as? String)
        val content = intent.getExtraData() as? String ?: ""
        // Images in the answer are kept within the screen width.
        val html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, " +
                "maximum-scale=1.0, user-scalable=no\"><style type=\"text/css\">img{max-width:100% }</style></head>" +
                "<body style=\"overflow-x:hidden;\">" + content + "</body></html>"
        web_content.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }
}

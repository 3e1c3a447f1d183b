/*
 * Lets the user pick a country and enter a phone number, then searches for friends by that number
 * and region id. The picked country comes back through onActivityResult with request code 1234.
 * That updates the shown prefix, clears the number and caps its length at the country's digit
 * count. On success the search opens ForeignResultActivity with the found data. Failure code 2333
 * opens it with no data, and any other failure shows the message as a toast.
 */
package com.jallalia.module.contacts.ui.search

import android.app.Activity
import android.content.Intent
import android.text.InputFilter
import android.text.TextUtils
import android.widget.Toast

import com.google.gson.Gson
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.im.http.FriendSocketApi
import com.jallalia.module.contacts.R
import com.jallalia.module.contacts.ui.foreign.ForeignResultActivity

import kotlinx.android.synthetic.main.activity_search_foreign.*

import org.jetbrains.anko.startActivity

class SearchForeignActivity : BaseActivity() {

    //当前选中国家id
    private var regionId: String = "86"

    //当前选中国家手机号最大位数
    private var limit: Int = 11

    override fun getContentViewId(): Int = R.layout.activity_search_foreign

    override fun initEventAndData() {
        setEmptyWithEnabled(
            bt_login,
            et_phone
        )
    }

    override fun isUmengStatistics(): Boolean = true

    override fun initViewClick() {
        super.initViewClick()
        tv_country.setOnClickListener {
            AroUtils.goCountryListActivity(mActivity)
        }

        bt_login.setOnClickListener {
            //发现好友
            searchForeign()
        }
    }

    /**
     * 发现好友
     */
    private fun searchForeign() {
        // regionId starts as 86 and changes only when a country is picked, so this stops a search
        // when that country's region_id came back empty.
        if (TextUtils.isEmpty(regionId)) {
            return
        }
        FriendSocketApi.relationSearch(et_phone.text.toString(), regionId)
            .setOnSuss { data, _ ->
                startActivity<ForeignResultActivity>("extraData" to data)
            }.setOnFail { code, msg, _ ->
                if(code == 2333)
                    startActivity<ForeignResultActivity>()
                else
                    Toast.makeText(this@SearchForeignActivity, msg, Toast.LENGTH_SHORT).show()
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            val extraData = data?.getExtraData()
            if (extraData != null) {
                val gson = Gson()
                // Round-trips the extra through JSON so whatever getExtraData returns is rebuilt
                // as a BeanCountry.
                val beanCountry = gson.fromJson(gson.toJson(extraData), BeanCountry::class.java)

                tv_country.text = String.format("+%s", (beanCountry.regionId))
                // Clears the old number, since it may be longer than the new limit.
                et_phone.setText("")
                limit = beanCountry.digit
                regionId = beanCountry.regionId
                // Replaces every filter on the field, so a digit of 11 allows at most 11
                // characters.
                val inputFilters = arrayOf<InputFilter>(InputFilter.LengthFilter(beanCountry.digit))
                et_phone.filters = inputFilters
            }

        }
    }
}

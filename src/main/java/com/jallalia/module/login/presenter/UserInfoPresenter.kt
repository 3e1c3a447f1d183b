/*
 * Fetches the current user's profile, stores its phone, region, avatar and full record through
 * UserInfoUtils, then hands it to the attached view. When the returned region differs from the
 * stored one, the country name is resolved: first from the cached country-list JSON, otherwise by
 * fetching the list from CountryApi, caching it and saving the matching name.
 */
package com.jallalia.module.login.presenter

import com.google.gson.Gson
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.utlis.JsonUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.module.login.http.LoginApi
import com.jallalia.module.setting.bean.BeanCountry
import com.jallalia.module.setting.http.CountryApi
import com.tencent.mars.xlog.Mloger

class UserInfoPresenter : XPresenter<UserInfoContract.View>(), UserInfoContract.Presenter {
    override fun loadUserInfo() {
        addSubscribe(
            subscribeRes(LoginApi.instance.userInfo()) {
                // The check runs before saveOther receives the new regionId, so it compares
                // against the value held before this response.
                if (it.regionId != UserInfoUtils.instance.regionId) {
                    saveCountryList(it.regionId)
                }

                UserInfoUtils.instance.saveOther(it.cellphone ?: "", regionId = it.regionId)
                UserInfoUtils.instance.saveAvatar(it.userIcon ?: "")
                UserInfoUtils.instance.saveInfo(it)
                view?.renderUserInfo(it)
            }
        )
    }

    private fun saveCountryList(regionId: String?) {
        Mloger.e("-------------saveCountryList==" + regionId)
        var bean: BeanCountry? = null
        val countryListJson = CacheHelper.instance.countryList
        if (countryListJson != null) {
            // The TypeToken carries the element type, so Gson builds BeanCountry objects rather
            // than generic maps.
            val countryList: List<BeanCountry>? = Gson().fromJson(countryListJson, CountryListTypeToken().type)
            bean = countryList?.find { it.regionId == regionId }
        }
        if (bean == null) {
            // Errors are ignored here, leaving the stored country name unchanged.
            subscribeRes(CountryApi.instance.getCountryCode(), { _, _, _ ->
            }, {
                // An empty list leaves both the cache and the country name untouched.
                if (it.isNotEmpty()) {
                    CacheHelper.instance.saveCountryList(JsonUtils.toJsonData(it))
                    // A region with no match falls back to the China entry name.
                    val country = it.find { item -> item.regionId == regionId }?.country ?: "中国（China）"
                    UserInfoUtils.instance.saveOther(countryName = country)
                }
            })
        } else {
            UserInfoUtils.instance.saveOther(countryName = bean.country)
        }
    }
}

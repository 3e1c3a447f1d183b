/*
 * Binds one BeanCountry row: it picks the country name for the app locale, shows the dialing code
 * with a plus sign, and shows the letter header only on rows whose tag is set.
 */
package com.jallalia.module.setting.ui

import android.app.Activity
import android.widget.TextView
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.module.setting.R
import com.jallalia.module.setting.bean.BeanCountry
import com.tencent.mars.xlog.Mloger
import java.util.Locale

class CountryAdapter(
    activity: Activity,
    layoutResId: Int,
    datas: MutableList<BeanCountry>
) :
    CommonAdapter<BeanCountry>(activity, layoutResId, datas) {

    override fun convert(holder: ViewHolder?, t: BeanCountry, position: Int) {

        val locale = IntlUtils.getAppLocale()
        // English uses english, and Chinese with region HK or TW uses hk or tw; a missing
        // localized name, or any other locale, falls back to country.
        if (locale.language == Locale.ENGLISH.language) {
            holder?.setText(R.id.tv_country, if (t.english.isNullOrEmpty()) t.country else t.english)
        } else if (locale.language == Locale.CHINESE.language) {
            Mloger.e("----------------country==>${locale.country}")
            if (locale.country.equals(CountryListActivity.COUNTRY_HK, true)) {
                holder?.setText(R.id.tv_country, if (t.hk.isNullOrEmpty()) t.country else t.hk)
            } else if (locale.country.equals(CountryListActivity.COUNTRY_TW, true)) {
                holder?.setText(R.id.tv_country, if (t.tw.isNullOrEmpty()) t.country else t.tw)
            } else {
                holder?.setText(R.id.tv_country, t.country)
            }
        } else {
            holder?.setText(R.id.tv_country, t.country)
        }
        holder?.setText(R.id.tv_code, "+${t.regionId}")
        holder?.getView<TextView>(R.id.tv_tag)?.apply {

            // CountryListActivity gives a letter only to the first row of each initial, and rows
            // with an empty tag hide the header view.
            if (!t.tag.isNullOrEmpty()) {
                text = t.tag ?: "A"
                visible()
            } else {

                setText("A")
                gone()
            }
        }

    }


}

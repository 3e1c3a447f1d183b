/*
 * Sets a bank logo on an ImageView and a gradient background on any View, chosen by which keyword
 * substring the bank name contains. In both functions the first matching branch wins, so a name
 * with several keywords gets the resource of the earliest one. A name that matches no keyword
 * leaves the view's current image or background as it was.
 */
package com.jallalia.lib.red.utils

import android.view.View
import android.widget.ImageView
import com.jallalia.lib.red.R

/**
 * Branch order decides the result. "中国农业银行" contains both "农业" and "中国", and the "农业" branch is
 * checked first, so it gets ic_bank_abc. The bare "中国" check sits last, so it only catches names
 * without a more specific keyword.
 */
fun ImageView.bankIcon(bankName:String){
    when{
        bankName.contains("工商") ->{
            this.setImageResource(R.drawable.ic_bank_icbc)
        }
        bankName.contains("农业") ->{
            this.setImageResource(R.drawable.ic_bank_abc)
        }
        bankName.contains("建设") -> {
            this.setImageResource(R.drawable.ic_bank_cbc)
        }
        bankName.contains("邮政") -> {
            this.setImageResource(R.drawable.ic_bank_psbc)
        }
        bankName.contains("平安") -> {
            this.setImageResource(R.drawable.ic_bank_pab)
        }
        bankName.contains("光大") -> {
            this.setImageResource(R.drawable.ic_bank_gdb)
        }
        bankName.contains("广发") -> {
            this.setImageResource(R.drawable.ic_bank_cgb)
        }
        bankName.contains("中信") -> {
            this.setImageResource(R.drawable.ic_bank_zxb)
        }
        bankName.contains("兴业") -> {
            this.setImageResource(R.drawable.ic_bank_cib)
        }
        bankName.contains("华夏") -> {
            this.setImageResource(R.drawable.ic_bank_hxb)
        }
        bankName.contains("招商") -> {
            this.setImageResource(R.drawable.ic_bank_cmbc)
        }
        bankName.contains("浦发") -> {
            this.setImageResource(R.drawable.ic_bank_spdb)
        }
        bankName.contains("交通") -> {
            this.setImageResource(R.drawable.ic_bank_bocom)
        }
        // This check comes after "浦发", so a name containing both keywords resolves to ic_bank_spdb
        // rather than ic_bank_shb.
        bankName.contains("上海") -> {
            this.setImageResource(R.drawable.ic_bank_shb)
        }
        bankName.contains("民生") -> {
            this.setImageResource(R.drawable.ic_bank_msb)
        }
        bankName.contains("北京") -> {
            this.setImageResource(R.drawable.ic_bank_bob)
        }
        bankName.contains("中国") -> {
            this.setImageResource(R.drawable.ic_bank_boc)
        }
    }
}

/**
 * Groups banks by colour family so several keywords share one drawable, and branch order again
 * settles overlaps: "中国建设银行" hits the blue branch before the final "中国" red branch. The keyword
 * list is kept apart from bankIcon, so a new bank needs its keyword in both functions.
 */
fun View.bankBackGround(bankName: String) {
    when {
        // 红色系银行
        bankName.contains("工商") || 
        bankName.contains("中信") || 
        bankName.contains("华夏") || 
        bankName.contains("广发") || 
        bankName.contains("北京") -> {
            this.setBackgroundResource(R.drawable.rect_bank_red_gradient)
        }
        
        // 青色/蓝绿色系银行
        bankName.contains("农业") -> {
            this.setBackgroundResource(R.drawable.rect_bank_cyan_blue_gradient)
        }
        
        // 紫色系银行  
        bankName.contains("光大") -> {
            this.setBackgroundResource(R.drawable.rect_bank_purple_gradient)
        }
        
        // 蓝色系银行
        bankName.contains("建设") || 
        bankName.contains("兴业") || 
        bankName.contains("浦发") || 
        bankName.contains("交通") ||
        bankName.contains("上海") -> {
            this.setBackgroundResource(R.drawable.rect_bank_blue_gradient)
        }
        
        // 绿色系银行
        bankName.contains("邮政") ||
        bankName.contains("民生") -> {
            this.setBackgroundResource(R.drawable.rect_bank_green_gradient)
        }
        
        // 橙色系银行
        bankName.contains("平安") -> {
            this.setBackgroundResource(R.drawable.rect_bank_orange_gradient)
        }
        
        // 红色系银行
        bankName.contains("中国") -> {
            // Reached only by names containing "中国" and none of the earlier keywords; it reuses
            // the red gradient of the first branch.
            this.setBackgroundResource(R.drawable.rect_bank_red_gradient)
        }
    }
}

/*
 * Shared helpers for the wallet features: they turn integer amounts in hundredths into display
 * strings and back, encrypt or hash payment passwords, mask card, phone and ID numbers, and map
 * server status or trade-type strings and codes to the small integers and localized text the UI
 * shows. Several mappers take a walletType: 0 reads the bill's string fields, 1 reads its integer
 * changeType or statusCode, and any other value falls through to 0. The object holds no state, so
 * calls need no order.
 */
package com.jallalia.lib.red.utils

import android.text.TextUtils
import android.util.Base64
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanBankCard
import com.jallalia.lib.red.bean.BeanSxBill
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.Base64Utils
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.EncryptUtils
import com.jallalia.utlis.RSAUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.extend.string
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

object RedUtils {

    /**
     * Reads the token from the UserInfoUtils instance on each call rather than caching it.
     */
    fun getTokenId() = UserInfoUtils.getInstance().tokenId

    /**
     * Amounts are kept as integer hundredths, so 1234 becomes 12.34 through
     * BigDecimalUtils.divide.
     */
    fun getRealAmount(amount: Int): Double {
        return BigDecimalUtils.divide(amount.toDouble(), 100.0)
    }

    fun getRealAmountByTwo(amount: Int?): String {
        if (amount == null) {
            return "0.00"
        } else {
            // Plain double division runs before rounding, so 1234 gives 12.34 before roundTwo
            // formats it.
            return BigDecimalUtils.roundTwo(amount / 100.0)
        }
    }

    fun getRealAmountByTwo(amount: Long?): String {
        if (amount == null) {
            return "0.00"
        } else {
            return BigDecimalUtils.roundTwo(amount / 100.0)
        }
    }

    fun getRealAmountByNot(amount: Long?): String {
        if (amount == null) {
            return "0.00"
        } else {
            // Whole units drop the decimals: 500 gives "5" through the #.## pattern, while 550
            // goes to the Long overload and keeps two places.
            return if (amount % 100 == 0L) {
                val df = DecimalFormat("#.##")
                df.format(BigDecimalUtils.divide(amount.toDouble(), 100.0))
            } else {
                getRealAmountByTwo(amount)
            }
        }
    }


    fun getRealAmountByTwo(amount: Double?): String {
        if (amount == null) {
            return "0.00"
        } else if (amount < 1.0) {
            return "0.00"
        } else {
            return BigDecimalUtils.roundTwo(BigDecimalUtils.divide(amount.toDouble(), 100.0))
        }
    }

    fun formatAmountForTip(amount: Double): String {
        val intAmount = amount.toInt()
        // Whole numbers print with no decimals: 3.0 gives "3", while 3.5 goes to roundTwo.
        return if (amount == intAmount.toDouble()) {
            intAmount.toString()
        } else {
            BigDecimalUtils.roundTwo(amount)
        }
    }


    /**
     * Inverse of getRealAmount, so 12.34 becomes 1234; toInt() truncates toward zero and drops any
     * fraction left after multiplying.
     */
    fun toRealAmount(a: Double): Int = BigDecimalUtils.multiply(a, 100.0).toInt()

    fun getAesPwd(pwd: String): String {
        // Encrypts the raw password bytes with the embedded public key; the result is binary, so
        // it is Base64-encoded before it is returned.
        val enPassword = RSAUtils.encryptByPublicKey(
            pwd.toByteArray(),
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDACv3JnVcb8WrfhAnx0ifWn8A9" +
                    "\nigtic/nMguo+hpKCyigMQ0PwFq0KEfCA7n++yKL3zG+QQdCpx/4gTHQSShCX7URe" +
                    "\nRGvW38gxuhxYI3Cmxy1Q7lbTbQIXj8K8YzudA2OAUtQKx7LNfbhcAaYLYup4A36N" +
                    "\nvDavJMNfTETt7w0WUQIDAQAB"
        )
        // Base64.DEFAULT wraps the output with newlines, so the returned string can span several
        // lines.
        return Base64.encodeToString(enPassword, Base64.DEFAULT)
    }

    /**
     * Shows the card name followed by the last four digits; takeLast returns the whole number when
     * it is shorter than four.
     */
    fun getBankInfo(data: BeanBankCard?) =
        if (data == null) "" else "${data.name} (${data.cardNo.takeLast(4)})"

    fun getBankCardEnd(bankCard: String?) = bankCard?.takeLast(4) ?: ""

    fun maskMobile(phone: String?) = "${phone?.take(3)}****${phone?.takeLast(4)}"

    /**
     * The real name is added in parentheses only when it is neither null nor empty.
     */
    fun showName(nick: String?, real: String?): String {
        return "${nick}${if (TextUtils.isEmpty(real)) "" else "($real)"}"
    }

    /**
     * Keeps only the first and last characters with a fixed run of asterisks between them,
     * whatever the length; first() and last() throw on an empty string, so callers must pass a
     * non-empty value.
     */
    fun maskIdCard(idCard: String): String {
        var info = ""
        info += idCard.first()
        info += "****************"
        info += idCard.last()
        return info
    }

    fun getRedStatus(status: String): Int {
        // INIT, FAIL, CANCEL, PROCESS and unknown states all collapse to 0, TIMEOUT and SUCCESS
        // share 3, and only END gives 10.
        return when (status) {
            "INIT" -> {
                0
            }
            "SEND" -> {
                1
            }
            "GET" -> {
                2
            }
            "PERMISSION" -> {
                4
            }
            "PROHIBITED" -> {
                5
            }
            "FAIL" -> {
                0
            }
            "CANCEL" -> {
                0
            }
            "TIMEOUT" -> {
                3
            }
            "PROCESS" -> {
                0
            }
            "SUCCESS" -> {
                3
            }
            "END" -> {
                10
            }
            else -> {
                0
            }
        }
    }

    /**
     * @param status INIT, SEND, REJECT, FAIL, CANCEL, PROCESS, SUCCESS, TIMEOUT
     */
    fun getTransferStatus(status: String): Int {
        // Only REJECT, SUCCESS and TIMEOUT produce non-zero codes (6, 1 and 7); every other state,
        // unknown ones included, gives 0.
        return when (status) {
            "INIT" -> {
                0
            }
            "SEND" -> {
                0
            }
            "REJECT" -> {
                6
            }
            "FAIL" -> {
                0
            }
            "CANCEL" -> {
                0
            }
            "PROCESS" -> {
                0
            }
            "SUCCESS" -> {
                1
            }
            "TIMEOUT" -> {
                7
            }
            else -> {
                0
            }
        }
    }

    /**账单状态对应的文字，未知状态返回空串*/
    fun getBillStatus(status: String): String {
        // FAIL and CANCEL map to the failure text; every other listed state, REJECT and TIMEOUT
        // included, shows the success text. The 0 sentinel keeps string() from being called with
        // an invalid id.
        val id = when (status) {
            "INIT" -> {
                R.string.txt_suss
            }
            "SEND" -> {
                R.string.txt_suss
            }
            "SUCCESS" -> {
                R.string.txt_suss
            }
            "FAIL" -> {
                R.string.txt_fail
            }
            "CANCEL" -> {
                R.string.txt_fail
            }
            "REJECT" -> {
                R.string.txt_suss
            }
            "TIMEOUT" -> {
                R.string.txt_suss
            }
            "PROCESS" -> {
                R.string.txt_suss
            }
            else -> {
                0
            }
        }
        return if (id == 0) "" else string(id)
    }

    /**
     * Inverse of toRedSubType: only GROUP_NORMAL gives 1, and every other value gives 0.
     */
    fun getRedT(packetT: String): Int = if (packetT == "GROUP_NORMAL") 1 else 0

    /**type: 1 普通红包 2碰运气*/
    fun toRedSubType(type: Int) =
        if (type == 1) "GROUP_NORMAL" else "GROUP_LUCK"

    /**
     * Combined trade types map directly to a title. WEBOX_REDPACKET instead reads tradeSubType,
     * and app payments and their refunds read paymentObject through getWeBoxAppPay. Unknown types
     * fall back to the generic other text.
     */
    fun getSxTitle(
        tradeType: String,
        tradeSubType: String,
        paymentObject: String
    ) = when (tradeType) {
        "WEBOX_REDPACKET_ONE_TO_ONE" -> string(R.string.red_single_red)

        "WEBOX_REDPACKET_GROUP_NORMAL" -> string(R.string.red_group_normal_red)

        "WEBOX_REDPACKET_GROUP_LUCK" -> string(R.string.red_group_random_red)

        "WEBOX_RECHARGE" -> string(R.string.red_recharge)

        "WEBOX_WITHHOLDING" -> string(R.string.red_bill_withdraw)

        "WEBOX_APP_PAY" -> getWeBoxAppPay(paymentObject)

        "WEBOX_REDPACKET" -> {
            when (tradeSubType) {
                "ONE_TO_ONE" -> {
                    string(R.string.red_single_red)
                }
                "GROUP_NORMAL" -> {
                    string(R.string.red_group_normal_red)
                }

                "GROUP_LUCK" -> {
                    string(R.string.red_group_random_red)
                }

                else -> string(R.string.red)
            }
        }

        "WEBOX_TRANSFER" -> string(R.string.red_transfer)

        "WEBOX_REDPACKET_REFUND" -> string(R.string.red_red_refund)

        "WEBOX_TRANSFER_REFUND" -> string(R.string.red_transfer_refund)

        "WEBOX_APP_PAY_REFUND" -> getWeBoxAppPay(paymentObject)

        else -> string(R.string.red_other)
    }

    /**
     * App-pay purchases and their refunds share this lookup, so a refund shows the same title as
     * its purchase.
     */
    private fun getWeBoxAppPay(paymentObject: String) = when (paymentObject) {
        "pretty_number" -> string(R.string.red_buy_liang)

        "super_group" -> string(R.string.red_buy_super_group)

        "vip" -> string(R.string.red_buy_vip)

        "mass_card" -> string(R.string.red_buy_mass_card)

        else -> string(R.string.red_other)
    }

    /**变动方向 1收入 2支出*/
    fun getBillDirection(direction: String?) =
        if (direction == "INCREASE") 1 else if (direction == "DECREASE") 2 else 0

    /**
     * Both branches produce the same code set, so a red-packet refund is 2 whether it comes from
     * tradeType WEBOX_REDPACKET_REFUND or from changeType 2, and a recharge is 3 from
     * WEBOX_RECHARGE or changeType 1.
     */
    fun getSxBillTradeType(walletType: Int, bean: BeanSxBill): Int {
        when (walletType) {
            0 -> {
                return when (bean.tradeType) {
                    //红包退款
                    "WEBOX_REDPACKET_REFUND" -> 2
                    //收取红包
                    "WEBOX_REDPACKET" -> 1
                    // 转账退款
                    "WEBOX_TRANSFER_REFUND" -> 6
                    //转账
                    "WEBOX_TRANSFER" -> 0
                    //充值
                    "WEBOX_RECHARGE" -> 3
                    //提现
                    "WEBOX_WITHHOLDING" -> 0
                    else -> 0
                }
            }
            1 -> {
                return when (bean.changeType) {
                    1 -> 3
                    2 -> 2
                    3 -> 6
                    4 -> 1
                    else -> 0
                }
            }
        }
        // Reached only when walletType is neither 0 nor 1.
        return 0
    }

    /**处理中0  成功1  取消2  失败3*/

    fun getSxWithdrawStatus(walletType: Int, status: String, statusCode: Int): Int {
        // walletType 0 reads the status string and walletType 1 the numeric statusCode. The
        // numeric branch knows only 1, 11 and 21, so it never yields cancelled (2), and unknown
        // codes read as processing.
        when (walletType) {
            0 -> {
                return when (status) {
                    "PROCESS" -> 0
                    "SUCCESS" -> 1
                    "FAIL" -> 3
                    "CANCEL" -> 2
                    else -> 0
                }
            }
            1 -> {
                return when (statusCode) {
                    1 -> 0
                    11 -> 1
                    21 -> 3
                    else -> 0
                }
            }
        }
        return 0
    }

    /**
     * Subtracts three calendar months from the server time, not the device time; Calendar clamps
     * the day, so a 31st lands on the last day of a shorter month.
     */
    fun getThreeMonthsBe(): String {
        var time = TimeUtils.millis2Date(TimeUtils.getServerMillis())
        val date = Date()
        val calendar = Calendar.getInstance()
        calendar.time = time
        calendar.add(Calendar.MONTH, -3)
        time = calendar.time
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return sdf.format(time)
    }

    /**
     * Applies the same three-month shift but formats only the year and month.
     */
    fun getThreeMonthsBe2(): String {
        val time = TimeUtils.millis2Date(TimeUtils.getServerMillis())
        val date = Date()
        val calendar = Calendar.getInstance()
        calendar.time = time
        calendar.add(Calendar.MONTH, -3)
        val dBefore = calendar.time
        val sdf = SimpleDateFormat("yyyy-MM")
        return sdf.format(dBefore)
    }

    /**
     * Parses the given string with TimeUtils.string2Date, steps back 15 days and formats the
     * result with the full date-time pattern.
     */
    fun get15DayBe(time: String): String {
        var time = TimeUtils.string2Date(time)
        val date = Date()
        val calendar = Calendar.getInstance()
        calendar.time = time
        calendar.add(Calendar.DATE, -15)
        time = calendar.time
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return sdf.format(time)
    }


    /*** 是否为简单密码*/
    fun isEasyPassword(string: String): Boolean {
        // Input passes this check only if it is exactly six digits and is not one all-ascending or
        // all-descending run such as 123456 or 876543. Anything else, including input of any other
        // length or with non-digits, is reported as easy.
        if (!Pattern.matches(
                "^(?:(\\d)(?!((?<=9)8|(?<=8)7|(?<=7)6|(?<=6)5|(?<=5)4|(?<=4)3|(?<=3)2|(?<=2)1|(?<=1)0){5})(?!\u0001{5})(?!((?<=0)1|(?<=1)2|(?<=2)3|(?<=3)4|(?<=4)5|(?<=5)6|(?<=6)7|(?<=7)8|(?<=8)9){5})){6}\$",
                string
            )
        ) {
            // 连续密码，如，123456，876543
            return true
        }
        // Only six-digit strings reach this check, so it adds the all-same-digit case, such as
        // 000000.
        if (!Pattern.matches("^(?=.*\\d+)(?!.*?([\\d])\\1{5})[\\d]{6}$", string)) {
            // 相同密码，6 位数字中出现 6 次
            return true
        }

        return false
    }

    /**只展示支付/收款*/
    fun getSxBillType(walletType: Int, orderType: Int, bean: BeanSxBill): Int {
        // walletType 0 maps the string tradeType. walletType 1 maps changeType and also depends on
        // orderType: any orderType other than 1 keeps only changeType 1, 4 and 5, and maps
        // changeType 1 to 5 instead of 4.
        when (walletType) {
            0 -> {
                when (bean.tradeType) {
                    //红包退款
                    "WEBOX_REDPACKET_REFUND" -> return 1
                    //收取红包
                    "WEBOX_REDPACKET" -> return 1
                    // 转账退款
                    "WEBOX_TRANSFER_REFUND" -> return 2
                    //转账
                    "WEBOX_TRANSFER" -> return 2
                    //转账超时
                    "WEBOX_TRANSFER_TIMEOUT" -> return 2
                    //充值
                    "WEBOX_RECHARGE" -> return 4
                    //提现
                    "WEBOX_WITHHOLDING" -> return 5
                    else -> return 0
                }
            }
            1 -> {
                if (orderType == 1) {
                    when (bean.changeType) {
                        1 -> return 4
                        2 -> return 1
                        3 -> return 2
                        4 -> return 1
                        5 -> return 2
                        else -> return 0
                    }
                } else {
                    when (bean.changeType) {
                        1 -> return 5
                        4 -> return 1
                        5 -> return 2
                        else -> return 0
                    }
                }
            }
        }
        return 0
    }

    fun encryptPassword(password: String): String {
        // The password is prefixed with a fixed string, hashed with SHA-256 and Base64-encoded.
        // Unlike getAesPwd this is one-way, so the same input always yields the same result.
        val finalPassword = "<PASSWORD_SALT>$password"
        val sha256Bytes = EncryptUtils.encryptSHA256(finalPassword.toByteArray())
        return Base64Utils.encode(sha256Bytes)
    }

    /**计算红包手续费*/
    fun calculateFees(amout: Double): Double {
        // The fee is 0.5 percent plus a flat 1, so 200.0 gives 200 × 0.005 + 1 = 2.0; this is
        // plain double arithmetic with no rounding.
        val feePercent = 0.5
        return amout * feePercent * 0.01 + 1
    }

    fun getMoRedStatus(status: Int): Int {
        // Codes 1 to 3 pass through unchanged, and anything else becomes 0.
        return when (status) {
            1 -> 1
            2 -> 2
            3 -> 3
            else ->{
                0
            }
        }
    }

    fun getMoTransferStatus(status: Int): Int {
        // Produces the same codes as getTransferStatus: 2 gives 1 like SUCCESS, 3 gives 7 like
        // TIMEOUT, 4 gives 6 like REJECT, and 1 or any unknown code gives 0.
        return when (status) {
            1 -> 0
            2 -> 1
            3 -> 7
            4 -> 6
            else -> {
                0
            }
        }

    }
}

/*
 * Tests the real-name form's checkInput, called directly after the name and ID-card fields are
 * set. A Chinese name with an adult's valid ID number passes and enables OK.
 */
package com.jallalia.module.user.ui.auth

import android.widget.TextView
import com.jallalia.lib.widget.CusItemInput
import com.jallalia.module.user.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Real-name check asks for a Chinese name and a valid ID card number of an adult before the face check starts. */
@RunWith(RobolectricTestRunner::class)
class AddAuthActivityTest {

    @Test
    fun onlyChineseNameWithValidAdultIdPasses() {
        val activity = Robolectric.buildActivity(AddAuthActivity::class.java).setup().get()
        val name = activity.requireViewById<CusItemInput>(R.id.item_real_name).getValue()
        val card = activity.requireViewById<CusItemInput>(R.id.item_card).getValue()
        val ok = activity.requireViewById<TextView>(R.id.tv_ok)
        fun check(n: String, c: String): Boolean { name.setText(n); card.setText(c); return activity.checkInput() }

        // An empty name keeps OK disabled even with a valid number.
        name.setText("")
        card.setText("110105199003070017")
        assertFalse(ok.isEnabled)
        assertTrue(check("张三", "110105199003070017"))
        assertTrue(ok.isEnabled)
        // A name in Latin letters is refused.
        assertFalse(check("Zhang San", "110105199003070017"))
        // Changing only the last digit from 7 to 8 breaks the ID number's check digit.
        assertFalse(check("张三", "110105199003070018"))
        // A birth date of 20150101 in the number makes the holder a minor, so it is refused.
        assertFalse(check("张三", "110105201501010017"))
    }
}

/*
 * Robolectric tests of DiscountPicker over a started home screen. show builds the picker with a
 * $3.98 original price and the product details passed in, idles the looper and returns its view.
 * Each test checks that back or purchase removes the fragment.
 */
package com.caldazo.todo.ui.picker

import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.m_2
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.startHome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DiscountPickerTest {

    private val home = startHome().get()
    private val tag = DiscountPicker::class.java.simpleName

    private fun show(): View {
        DiscountPicker().apply {
            setPriceText("$3.98")
            setProductDetails(m_2("$1.99"))
        }.show(home.supportFragmentManager, tag)
        shadowOf(Looper.getMainLooper()).idle()
        // The class-name tag finds the shown picker, and the same lookup returns null once the
        // picker is dismissed.
        return home.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id)

    @Test
    fun showsTheOfferAndBackCloses() {
        val root = show()
        assertEquals(home.getString(R.string.vip_discount), text(root, R.id.discount_num).text.toString())
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.discount_percent).visibility)
        assertEquals("$3.98", text(root, R.id.price_origin).text.toString())
        // The original price is drawn struck through, and the discounted price comes from the
        // product details.
        assertTrue(text(root, R.id.price_origin).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals("$1.99", text(root, R.id.price_discount).text.toString())
        root.findViewById<View>(R.id.button_back).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Idling lets the dismissal finish before the test checks that the fragment is gone.
        assertNull(home.supportFragmentManager.findFragmentByTag(tag))
    }

    @Test
    fun purchaseClosesThePicker() {
        show().findViewById<View>(R.id.button_purchase).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(home.supportFragmentManager.findFragmentByTag(tag))
    }
}

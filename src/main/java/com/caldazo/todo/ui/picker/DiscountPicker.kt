/*
 * Shows a discounted VIP offer, with the original price struck through beside the price from the
 * product details. The purchase button starts billing through BillingHelper and then closes the
 * dialog.
 */
package com.caldazo.todo.ui.picker

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.m_2
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.walkr.base.BasePicker
import billing.BillingHelper

/**
 * Discount offer dialog. Call setPriceText and setProductDetails before it shows, because onViewReady
 * reads them only once.
 */
class DiscountPicker : BasePicker() {

    private var priceText: String = ""
    private var productDetails: m_2? = null

    override fun getLayoutId() = R.layout.dialog_discount

    override fun onViewReady() {
        val discount = getString(R.string.vip_discount)
        // A one-character discount string gets a larger 40f number and hides the percent view;
        // longer strings use 30f and show it.
        if (discount.length == 1) {
            root.findViewById<TextView>(R.id.discount_num).textSize = 40f
            root.findViewById<View>(R.id.discount_percent).visibility = View.GONE
        } else {
            root.findViewById<TextView>(R.id.discount_num).textSize = 30f
            root.findViewById<View>(R.id.discount_percent).visibility = View.VISIBLE
        }
        val originPrice = root.findViewById<TextView>(R.id.price_origin)
        // Assigning flags replaces any flags set before, leaving only strike-through and
        // anti-aliasing.
        originPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        originPrice.text = priceText
        val nowPrice = root.findViewById<TextView>(R.id.price_discount)
        nowPrice.text = productDetails?.b()
        root.findViewById<View>(R.id.button_back).setOnClickListener { dismiss() }
        root.findViewById<View>(R.id.button_purchase).setOnClickListener { purchase() }
    }

    private fun purchase() {
        // Without product details nothing is bought, but the dialog still closes.
        productDetails?.let {
            BillingHelper.launchPurchase(it, requireActivity())
        }
        dismiss()
    }

    fun setPriceText(text: String) {
        priceText = text
    }

    fun setProductDetails(productDetails: m_2) {
        this.productDetails = productDetails
    }
}

package com.caldazo.todo.ui.common

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import billing.BillingHelper
import com.android.billingclient.api.m_2
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.ui.base.BaseActivity

/**
 * Offers the subscription that unlocks the app's locked features. The purchase goes through
 * BillingHelper; when the billing flow can't start, the screen says so and nothing unlocks.
 */
class VipActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip)
        val product = m_2(getString(R.string.vip_price))
        val purchase = findViewById<TextView>(R.id.button_purchase)
        purchase.text = getString(R.string.vip_subscribe, product.b())
        purchase.setOnClickListener {
            // 0 is Play Billing's OK: the billing flow started and reports the purchase itself.
            if (BillingHelper.launchPurchase(product, this) != 0) {
                Toast.makeText(this, R.string.vip_purchase_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }
}

// Stand-in for Google Play Billing's product details (com.android.billingclient.api, under the obfuscated name
// the code writes), which can't be had here: no billing service answers, so whoever makes one gives its price.
package com.android.billingclient.api

class m_2(private val formattedPrice: String) {

    /** The product's price, formatted for display. */
    fun b(): String = formattedPrice
}

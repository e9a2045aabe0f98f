// Stand-in for the app's billing helper over Google Play Billing, which can't be had here. No billing service
// answers: a purchase ends as an unavailable billing flow ends, and grants nothing.
package billing

import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.m_2

object BillingHelper {
    /** Play Billing's response code for "billing unavailable". */
    const val BILLING_UNAVAILABLE = 3

    /** Starts the purchase of [productDetails] from [activity]; with no billing service it buys nothing. */
    fun launchPurchase(productDetails: m_2, activity: FragmentActivity): Int = BILLING_UNAVAILABLE
}

/*
 * Wraps a BillingClient for one subscription product and reports its state through two LiveData
 * objects. getBilling must run before startBilling or launchBilling, because both use the lateinit
 * client. startBilling connects, and on a successful setup the state listener queries existing
 * subscription purchases and the product's details. Results are posted from the library's
 * callbacks with postValue, which any thread may call. launchBilling needs skuDetails to be filled
 * already. A purchase comes back through the purchases listener, which acknowledges it if needed
 * and posts true.
 */
package ench.ments.mod

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

private const val SUBSCRIPTION = "mods_subscription"

/**
 * Posts true to [subscribed] while the subscription is bought, false otherwise, and the
 * subscription's details to [skuDetails] for the prices and the purchase flow.
 */
class Billing(
    private val subscribed: MutableLiveData<Boolean>,
    private val skuDetails: MutableLiveData<SkuDetails>
) {

    /**
     * Set only by getBilling; any use before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var client: BillingClient

    /**
     * Can only post true: a cancelled or failed result, or a list with no bought subscription,
     * leaves subscribed unchanged.
     */
    private val purchasesListener = PurchasesUpdatedListener { result, purchases ->
        if (result.responseCode == BillingResponseCode.OK) {
            purchases?.filter { isBought(it) }?.forEach {
                if (!it.isAcknowledged) {
                    val params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(it.purchaseToken).build()
                    // The acknowledgement's result is ignored, so subscribed becomes true whether
                    // or not it succeeds.
                    client.acknowledgePurchase(params) {}
                }
                subscribed.postValue(true)
            }
        }
    }

    private val stateListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(result: BillingResult) {
            // A failed setup counts as not subscribed and skips both queries.
            if (result.responseCode != BillingResponseCode.OK) {
                subscribed.postValue(false)
                return
            }
            client.queryPurchasesAsync(SkuType.SUBS) { purchasesResult, purchases ->
                subscribed.postValue(
                    purchasesResult.responseCode == BillingResponseCode.OK && purchases.any { isBought(it) }
                )
            }
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(listOf(SUBSCRIPTION)).setType(SkuType.SUBS).build()
            // The response code is ignored. If the list is null or empty, skuDetails stays unset
            // and launchBilling returns without starting a flow.
            client.querySkuDetailsAsync(params) { _, list ->
                list?.firstOrNull()?.let { skuDetails.postValue(it) }
            }
        }

        override fun onBillingServiceDisconnected() {
            // A dropped connection is reported as unsubscribed, and nothing in this class
            // reconnects.
            subscribed.postValue(false)
        }
    }

    /**
     * A purchase counts only if it lists the subscription id and its state is PURCHASED, so
     * pending purchases never set subscribed.
     */
    private fun isBought(purchase: Purchase) =
        SUBSCRIPTION in purchase.skus && purchase.purchaseState == Purchase.PurchaseState.PURCHASED

    fun getBilling(activity: Activity) {
        client = BillingClient.newBuilder(activity)
            .setListener(purchasesListener)
            .enablePendingPurchases()
            .build()
    }

    fun startBilling() {
        client.startConnection(stateListener)
    }

    fun launchBilling(activity: Activity) {
        val details = skuDetails.value ?: return
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build())
    }
}

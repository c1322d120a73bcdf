/*
 * Stand-in for the Play Store's billing service, which cannot run here. A Robolectric shadow of the
 * billing library's public BillingClient.Builder (registered in robolectric.properties) hands the app
 * a StandInBillingClient instead of the library's own client. It answers unpaid: no purchases, and
 * a purchase flow that the user cancels, unless a test's own call has set purchaseAllowed.
 */
package ench.ments.mod

import android.app.Activity
import com.android.billingclient.api.*
import com.android.billingclient.api.BillingClient.BillingResponseCode
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(BillingClient.Builder::class)
class ShadowBillingClientBuilder {

    @RealObject
    private lateinit var real: BillingClient.Builder
    private var updates: PurchasesUpdatedListener? = null

    @Implementation
    fun setListener(listener: PurchasesUpdatedListener): BillingClient.Builder {
        updates = listener
        return real
    }

    @Implementation
    fun build(): BillingClient = StandInBillingClient(updates!!)

    companion object {
        /** Set only by a test; while false every purchase flow ends as cancelled by the user. */
        var purchaseAllowed = false
    }
}

/** Its small catalogue of subscriptions, by product id, with their prices. */
private val catalogue = mapOf("mods_subscription" to "$4.99", "mods_subscription_year" to "$39.99")

private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

class StandInBillingClient(private val updates: PurchasesUpdatedListener) : BillingClient() {

    override fun startConnection(listener: BillingClientStateListener) =
        listener.onBillingSetupFinished(result(BillingResponseCode.OK))

    override fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), emptyList())

    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val details = params.skusList.filter { it in catalogue }.map {
            SkuDetails(JSONObject().put("productId", it).put("type", params.skuType).put("price", catalogue[it]).toString())
        }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details)
    }

    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (ShadowBillingClientBuilder.purchaseAllowed) {
            // zzj() is the library's own (obfuscated) accessor for the flow's SkuDetails.
            val purchases = params.zzj().map {
                Purchase(JSONObject().put("productId", it.sku).put("purchaseToken", "token." + it.sku).toString(), "")
            }
            updates.onPurchasesUpdated(result(BillingResponseCode.OK), purchases)
        } else {
            updates.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null)
        }
        return result(BillingResponseCode.OK)
    }

    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) =
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK))

    // Not called by the app.
    override fun isReady(): Boolean = throw UnsupportedOperationException()
    override fun getConnectionState(): Int = throw UnsupportedOperationException()
    override fun endConnection() = throw UnsupportedOperationException()
    override fun isFeatureSupported(feature: String): BillingResult = throw UnsupportedOperationException()
    override fun queryPurchases(type: String): Purchase.PurchasesResult = throw UnsupportedOperationException()
    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) = throw UnsupportedOperationException()
    override fun queryPurchaseHistoryAsync(type: String, listener: PurchaseHistoryResponseListener) =
        throw UnsupportedOperationException()
    override fun launchPriceChangeConfirmationFlow(
        activity: Activity, params: PriceChangeFlowParams, listener: PriceChangeConfirmationListener
    ) = throw UnsupportedOperationException()
}

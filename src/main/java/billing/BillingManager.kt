/*
 * Wraps one billing client bound to the activity. startConnection connects and, on success, asks
 * for the in-app purchases owned. launchPurchase looks up one product and opens its purchase flow.
 * consumePurchase and the two library callbacks pass their results to the optional listener, and
 * only fully purchased items ever reach it. endConnection belongs in the activity's teardown, as
 * in PurchaseActivity's onDestroy.
 */
package billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams

/**
 * The store, through the billing library: once connected it reports the purchases owned, it
 * consumes a purchase and starts a product's purchase flow. Where no store can be reached, the
 * library answers that billing is unavailable and nothing is reported.
 */
class BillingManager(private val activity: Activity, private val listener: BillingUpdateListener?) :
    PurchasesUpdatedListener, ConsumeResponseListener {

    interface BillingUpdateListener {
        fun onLoadingStarted()

        fun onPurchasesUpdated(purchases: List<Purchase>)

        fun onConsumeFinished(token: String, result: Int)
    }

    /**
     * The manager itself receives new purchases; the client accepts pending ones, but purchased
     * drops them before the listener sees them.
     */
    private val client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build()

    fun startConnection() {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // Any setup answer other than OK ends here silently, and a lost connection is not
                // retried, so nothing is reported until startConnection runs again.
                if (result.responseCode != BillingClient.BillingResponseCode.OK) return
                listener?.onLoadingStarted()
                // A failed query still calls the listener, with an empty list, so every
                // onLoadingStarted is followed by one onPurchasesUpdated.
                client.queryPurchasesAsync(BillingClient.SkuType.INAPP) { queryResult, purchases ->
                    listener?.onPurchasesUpdated(if (queryResult.responseCode == BillingClient.BillingResponseCode.OK) purchased(purchases) else emptyList())
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    fun consumePurchase(token: String) {
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), this)
    }

    /**
     * Starts the store's purchase flow for the product and hands on the store's answer.
     */
    fun launchPurchase(productId: String, onResult: (BillingResult) -> Unit) {
        // Details are asked for this one product only, as an in-app item.
        val params = SkuDetailsParams.newBuilder().setSkusList(listOf(productId)).setType(BillingClient.SkuType.INAPP).build()
        // The result passed on only says whether the flow could start; what the player then buys
        // arrives later through onPurchasesUpdated.
        client.querySkuDetailsAsync(params) { result, details ->
            when {
                result.responseCode != BillingClient.BillingResponseCode.OK -> onResult(result)
                // When the store returns no details for the id, the answer becomes
                // ITEM_UNAVAILABLE, so the caller always gets a BillingResult.
                details.isNullOrEmpty() -> onResult(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).build())
                else -> onResult(client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details[0]).build()))
            }
        }
    }

    fun endConnection() {
        client.endConnection()
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // Cancelled, failed or empty updates are dropped without telling the listener.
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            listener?.onPurchasesUpdated(purchased(purchases))
        }
    }

    override fun onConsumeResponse(result: BillingResult, token: String) {
        // The response code is passed on raw; telling OK from failure is left to the listener.
        listener?.onConsumeFinished(token, result.responseCode)
    }

    // A pending purchase is not paid yet.
    private fun purchased(purchases: List<Purchase>) = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
}

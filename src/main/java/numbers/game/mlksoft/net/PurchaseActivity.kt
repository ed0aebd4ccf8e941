/*
 * Connects a BillingManager on create and ends it on destroy. The two buy buttons go to
 * launchPurchase, and its answer code and debug message are shown in the status text. When the
 * store reports owned purchases, the activity sets the level repository's purchase-check flag, its
 * only link back to the game.
 */
package numbers.game.mlksoft.net

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import billing.BillingManager
import com.android.billingclient.api.Purchase
import net.mlksoft.numbers.game.free.R

/**
 * The shop: it offers the two products and starts the store's purchase flow for the one tapped,
 * showing what the store answers. The menu applies what was bought (MenuGridView's
 * GridUpdateListener) when it next starts.
 */
class PurchaseActivity : AppCompatActivity(), View.OnClickListener, BillingManager.BillingUpdateListener {

    private var billingManager: BillingManager? = null
    private var statusText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)
        statusText = findViewById(R.id.purchase_status_text)
        findViewById<Button>(R.id.btn_buy_remove_ads).setOnClickListener(this)
        findViewById<Button>(R.id.btn_buy_bundle_xxl).setOnClickListener(this)
        billingManager = BillingManager(this, this)
        billingManager?.startConnection()
    }

    override fun onClick(v: View) {
        // Only the two buy buttons register this listener, so any id other than the remove-ads
        // button means the bundle.
        val productId = if (v.id == R.id.btn_buy_remove_ads) "remove_ads" else "bundle_xxl"
        billingManager?.launchPurchase(productId) { result ->
            runOnUiThread {
                statusText?.text = getString(R.string.purchase_answer, result.responseCode, result.debugMessage)
            }
        }
    }

    // Turns the menu's purchase check back on, so that its next start applies them.
    override fun onPurchasesUpdated(purchases: List<Purchase>) {
        // An empty list, from nothing owned or a failed query, leaves the flag as it was.
        if (purchases.isNotEmpty()) (application as NumbersApplication).levelRepository.setPurchaseCheckDue(true)
    }

    override fun onLoadingStarted() {}

    override fun onConsumeFinished(token: String, result: Int) {}

    override fun onDestroy() {
        billingManager?.endConnection()
        super.onDestroy()
    }
}

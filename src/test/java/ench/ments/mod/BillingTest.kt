/*
 * Checks the subscription screen while the billing client answers as unpaid, so every purchase
 * flow ends cancelled.
 */
package ench.ments.mod

import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BillingTest : AppTest() {

    @Test
    fun unpaidStartShowsThePriceInBothTexts() {
        val activity = subscriptionScreen(false)
        // The price comes from the details of mods_subscription, and the screen writes it into
        // both texts.
        assertEquals("Unlock every mod for $4.99 a week", activity.textTop.text.toString())
        assertEquals(
            "The subscription costs $4.99 a week and renews at $4.99 a week until you cancel it.",
            activity.textBottom.text.toString()
        )
    }

    @Test
    fun cancelledPurchaseStaysOnTheSubscriptionScreen() {
        val activity = subscriptionScreen(false)
        // A cancelled flow leaves subscribed unchanged, so the nav host holding the mod list never
        // appears.
        subscribe(activity)
        assertNotNull(activity.findViewById<View>(R.id.linear))
        assertNull(activity.findViewById<View>(R.id.nav_host_fragment))
    }

    @Test
    fun termsAndPrivacyOpenTheBrowser() {
        val activity = subscriptionScreen(false)
        // Each link is checked in turn, and nextStartedActivity takes one intent per click.
        for ((id, page) in listOf(R.id.textStart to "start", R.id.textEnd to "end")) {
            click(activity, id)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("https://docs.example/document/$page", intent.dataString)
        }
    }
}

package ench.ments.mod

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import ench.ments.mod.data.OceanDB
import ench.ments.mod.data.OceanModel
import ench.ments.mod.presenter.OceanAdapter
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the app as a user does and walks its screens; the catalogue starts empty in every test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app = RuntimeEnvironment.getApplication()!!
    val dao get() = OceanDB.bay(app).oceanDao()

    @Before
    fun emptyCatalogue() = runBlocking { dao.delete(*dao.getAll().toTypedArray()) }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper, with time passing, until [done]. */
    fun settle(done: () -> Boolean) {
        repeat(400) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        throw AssertionError("never settled")
    }

    fun subscriptionScreen(purchaseAllowed: Boolean): club {
        ShadowBillingClientBuilder.purchaseAllowed = purchaseAllowed
        val activity = Robolectric.buildActivity(club::class.java).setup().get()
        idle()
        return activity
    }

    fun subscribe(activity: club) {
        activity.findViewById<LinearLayout>(R.id.linear).getChildAt(0).performClick()
        idle()
    }

    /** Starts the app, buys the subscription and waits for the list of mods. */
    fun startApp(): club {
        val activity = subscriptionScreen(true)
        subscribe(activity)
        settle { activity.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 3 }
        return activity
    }

    fun destination(activity: club) = activity.findNavController(R.id.nav_host_fragment).currentDestination!!.id

    fun click(activity: club, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    fun text(activity: club, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun shown(activity: club) =
        (activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as OceanAdapter).currentList

    /** Taps the row at [position] and returns its mod, once the details screen shows it. */
    fun openRow(activity: club, position: Int): OceanModel {
        val mod = shown(activity)[position]
        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerView)
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        settle { activity.findViewById<View>(R.id.buttonDownload) != null }
        return mod
    }
}

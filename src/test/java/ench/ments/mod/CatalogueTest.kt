/*
 * Drives the mod list, details and favourites screens after a bought subscription, and also tests
 * two helper classes on their own. Every test starts from an empty catalogue, so startApp's wait
 * for three rows also covers seeding from the JSON asset. Likes are checked in the DAO, and a
 * second startApp shows that they survive a new activity.
 */
package ench.ments.mod

import androidx.recyclerview.widget.RecyclerView
import ench.ments.mod.data.Ocean
import ench.ments.mod.presenter.OceanAdapter
import ench.ments.mod.presenter.SingleLiveData
import ench.ments.mod.util.CancelableCoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CatalogueTest : AppTest() {

    @Test
    fun loadingScreenEndsOnEveryModWithItsPicture() {
        val activity = startApp()
        assertEquals(R.id.modList, destination(activity))
        // Compared as sets because the list's order is not asserted.
        assertEquals(setOf("Sword Pack", "Castle", "Dragons"), shown(activity).map { it.name }.toSet())
        assertNotNull(activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).background)
    }

    @Test
    fun rowOpensItsDetailsAndBothBackArrowsGoBack() {
        val activity = startApp()
        // Runs the open-and-back cycle once for each back control, reopening the same row each
        // time.
        for (back in listOf(R.id.backbackarrov, R.id.backback)) {
            val mod = openRow(activity, 2)
            assertEquals(mod.name, text(activity, R.id.name))
            assertEquals(mod.descript, text(activity, R.id.desc))
            click(activity, back)
            assertEquals(R.id.modList, destination(activity))
        }
    }

    @Test
    fun likeIsSavedAndFavouritesShowJustTheLikedModsAfterARestart() {
        val liked = startApp().let {
            val mod = openRow(it, 1)
            click(it, R.id.like)
            mod
        }
        // Waits for the like to reach the database, since the second start reads it from there.
        settle { runBlocking { dao.findById(liked.id).like } }

        // A fresh activity over the same database acts as the restart; the catalogue is not
        // emptied between the two starts.
        val activity = startApp()
        click(activity, R.id.favorTitle)
        settle { shown(activity).map { it.id } == listOf(liked.id) }
        assertEquals(liked.name, openRow(activity, 0).name)
        click(activity, R.id.backback)
        assertEquals(R.id.favoriteListFragment, destination(activity))
        click(activity, R.id.modsTitle)
        assertEquals(R.id.modList, destination(activity))
    }

    @Test
    fun rowIsBoundAgainWhenItsStoredLikeChanges() {
        val activity = startApp()
        // The write goes around the UI, so only the LiveData observation can bring the change to
        // the row.
        runBlocking { Ocean.saveModel(shown(activity)[0].copy(like = true)) }
        settle { shown(activity)[0].like }
        val row = activity.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)
        // The view holder's binding, not just the adapter's list, must hold the updated model.
        assertTrue((row as OceanAdapter.ModVH).bind.model!!.like)
    }

    @Test
    fun singleLiveDataGivesEachValueOnce() {
        val owner = subscriptionScreen(false)
        val list = SingleLiveData<String>()
        val got = mutableListOf<String>()
        // Both observers share one pending flag, so only the first one registered receives each
        // value. The late observer gets nothing when it attaches, because the flag was cleared
        // when "a" was delivered. On "b" the first observer takes the flag again.
        list.observe(owner) { got += "first $it" }
        list.observe(owner) { got += "second $it" }
        list.value = "a"
        list.observe(owner) { got += "late $it" }
        list.value = "b"
        assertEquals(listOf("first a", "first b"), got)
    }

    @Test
    fun cancelableScopeCancelsOnDetachAndRunsAgainAfterAttach() {
        // Dispatchers.Unconfined runs a launched body at once on the calling thread, so the
        // completion check needs no waiting.
        val scope = CancelableCoroutineScope("test", Dispatchers.Unconfined)
        val running = scope.launch { awaitCancellation() }
        scope.detachCoroutineScope()
        assertTrue(running.isCancelled)
        scope.attachCoroutineScope()
        assertTrue(scope.launch {}.isCompleted)
    }
}

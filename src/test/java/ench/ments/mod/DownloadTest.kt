/*
 * Tests downloading and installing a mod file from its details screen, and what happens when the
 * storage permission is denied. The download helper grants the permission, waits until the button
 * reads Install and the file exists, then returns the mod and the file. The main test then tries
 * install three times: with any activity accepted, with only a market-scheme store registered, and
 * with the file deleted.
 */
package ench.ments.mod

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import ench.ments.mod.data.OceanModel
import ench.ments.mod.util.FAILED
import ench.ments.mod.util.PACK_NAME
import ench.ments.mod.util.SOURCE_FILES
import ench.ments.mod.util.URI
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class DownloadTest : AppTest() {

    private fun label(activity: club) = text(activity, R.id.buttonDownload)

    /** Opens a mod's details with the storage permission granted and downloads its file. */
    private fun download(activity: club): Pair<OceanModel, File> {
        // With the permission already granted, the click goes straight to downloading, as the
        // label check after it expects.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val mod = openRow(activity, 0)
        val file = File(app.getExternalFilesDir(null), mod.file)
        assertEquals("Download", label(activity))
        click(activity, R.id.buttonDownload)
        assertEquals("Downloading", label(activity))
        // Waits for both the label and the file, since the test needs the copied bytes as well as
        // the new state.
        settle { label(activity) == "Install" && file.exists() }
        return mod to file
    }

    /** One test: FileProvider keeps the first test's storage root for the whole run. */
    @Test
    fun downloadCopiesTheFileAndInstallHandsItToTheGameOrItsStore() {
        val activity = startApp()
        val (mod, file) = download(activity)
        val bytes = app.assets.open(SOURCE_FILES + mod.file).readBytes()
        assertArrayEquals(bytes, file.readBytes())
        // The downloaded flag is stored in the database separately and may arrive after the label
        // changes, so it is polled as well.
        settle { runBlocking { dao.findById(mod.id).download } }

        click(activity, R.id.buttonDownload)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(PACK_NAME, intent.`package`)
        // Reading the intent's URI through the content resolver shows that the FileProvider URI
        // leads to the copied bytes.
        assertArrayEquals(bytes, app.contentResolver.openInputStream(intent.data!!)!!.readBytes())

        // Without the game, only a store app answers.
        shadowOf(app).checkActivities(true)
        val store = ComponentName("store", "Store")
        shadowOf(app.packageManager).addActivityIfNotPresent(store)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            store, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                // The store answers only VIEW intents with the market scheme.
                addDataScheme("market")
            }
        )
        click(activity, R.id.buttonDownload)
        assertEquals(URI, shadowOf(activity).nextStartedActivity.dataString)

        // With the file gone, install shows the FAILED toast instead of starting anything.
        file.delete()
        click(activity, R.id.buttonDownload)
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusedPermissionClosesTheDetails() {
        val activity = startApp()
        openRow(activity, 0)
        click(activity, R.id.buttonDownload)
        val request = shadowOf(activity).lastRequestedPermission
        // Answers the recorded request as denied, as the system dialog would.
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        settle { destination(activity) == R.id.modList }
    }
}

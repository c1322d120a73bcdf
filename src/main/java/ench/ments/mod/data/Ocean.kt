/*
 * Serves the mod catalogue from the Room database and moves mod files between the app's assets,
 * its external files directory and the game. OceanDB.instance must already be opened, since dao
 * reads it on every access. fillIfEmpty seeds the table from a JSON asset. downloadOcean copies a
 * mod's asset file into external storage, and installOceanMod then finds that same file by the
 * model's file name and passes it to the game through a FileProvider URI.
 */
package ench.ments.mod.data

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.google.gson.Gson
import ench.ments.mod.util.DATA_JSON
import ench.ments.mod.util.FAILED
import ench.ments.mod.util.FILE_AUTH
import ench.ments.mod.util.GOOGLE
import ench.ments.mod.util.PACK_NAME
import ench.ments.mod.util.SOURCE_FILES
import ench.ments.mod.util.URI
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object Ocean {

    /**
     * This is a getter, so the DAO is fetched from the current instance on each use rather than
     * once when the object is created.
     */
    private val dao get() = OceanDB.instance.oceanDao()

    /**
     * The fish table, published again on every change.
     */
    val listLiveData: LiveData<List<OceanModel>>
        get() = dao.getLiveData().map { it }

    /**
     * Fills an empty fish table from the mods in assets/aqua.json.
     */
    suspend fun fillIfEmpty(application: Application) {
        // Seeding happens only when the table has no rows; a partly filled table is left as it is.
        if (dao.getCount() == 0) {
            // Only the asset read is switched to Dispatchers.IO.
            val json = withContext(Dispatchers.IO) {
                application.assets.open(DATA_JSON).bufferedReader().use { it.readText() }
            }
            // The JSON must be a top-level array of OceanModel objects, and each element becomes
            // one row.
            dao.insert(*Gson().fromJson(json, Array<OceanModel>::class.java))
        }
    }

    suspend fun saveModel(mod: OceanModel) = dao.update(mod)

    /**
     * Download and install both build the path here, so they agree on where the file lives.
     */
    private fun modFile(activity: Activity, model: OceanModel) = File(activity.getExternalFilesDir(null), model.file)

    /**
     * Copies the mod's file from assets/water/ to the app's storage, where install finds it.
     */
    suspend fun downloadOcean(activity: Activity, model: OceanModel) = withContext(Dispatchers.IO) {
        activity.assets.open(SOURCE_FILES + model.file).use { input ->
            modFile(activity, model).outputStream().use { input.copyTo(it) }
        }
    }

    /**
     * Hands the downloaded file to the game; without the game, opens its store page.
     */
    fun installOceanMod(activity: Activity, model: OceanModel) {
        val file = modFile(activity, model)
        if (!file.exists()) {
            Toast.makeText(activity, FAILED, Toast.LENGTH_LONG).show()
            return
        }
        // setPackage limits the intent to the game's package, and the read flag lets the game open
        // the content URI.
        val intent = Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(activity, FILE_AUTH, file))
            .setPackage(PACK_NAME)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // If the game is missing, the URI constant is tried, then the GOOGLE constant; a
            // failure of that last start is not caught.
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URI)))
            } catch (e: ActivityNotFoundException) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE)))
            }
        }
    }
}

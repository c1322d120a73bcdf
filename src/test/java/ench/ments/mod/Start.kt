/*
 * Launches the manifest's launcher activity under Robolectric and prints its visible view tree.
 * show walks the tree depth first: a TextView or any subclass prints its text, a ViewGroup
 * recurses into its children, and any other view prints only when it has an id.
 */
package ench.ments.mod

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app: launches the manifest's launcher activity, lets it settle and prints what its
 * screen shows. Run with `mvn -B test -Dtest=Start`; it asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Throws if the manifest declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()
        // Runs the tasks posted during setup, so the printed screen reflects them.
        shadowOf(Looper.getMainLooper()).idle()
        println("== ${launcher.name}")
        show(activity.window.decorView)
    }

    private fun show(view: View) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is TextView -> println("${view.javaClass.simpleName}: ${view.text}")
            is ViewGroup -> for (i in 0 until view.childCount) show(view.getChildAt(i))
            else -> if (view.id != View.NO_ID) println("${view.javaClass.simpleName} ${view.resources.getResourceEntryName(view.id)}")
        }
    }
}

/*
 * Decides at startup whether to show a subscription screen or the main navigation screen, based on
 * a Boolean that Billing posts into a shared LiveData. onCreate creates both LiveData objects,
 * observes the Boolean, then hands both to Billing and starts it. The subscription screen plays a
 * looping bundled video and turns layout rows into purchase buttons that call back into Billing.
 * It also fills its texts from SkuDetails that Billing posts. The catalogue screen pauses any
 * video, swaps to the main layout and prepares the database.
 */
package ench.ments.mod

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import com.android.billingclient.api.SkuDetails
import ench.ments.mod.data.Ocean
import ench.ments.mod.data.OceanDB
import kotlinx.coroutines.launch

class club : AppCompatActivity() {

    var videoView: VideoView? = null
    lateinit var billing: Billing
    /**
     * Shared with Billing; each non-null SkuDetails it carries supplies the price shown in textTop
     * and textBottom.
     */
    lateinit var skuDetailsLiveData: MutableLiveData<SkuDetails>
    lateinit var textTop: TextView
    lateinit var textBottom: TextView
    /**
     * Shared with Billing; true selects showCatalogue and false selects showSubscription, every
     * time a value arrives.
     */
    lateinit var mutableLiveData: MutableLiveData<Boolean>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both LiveData objects must exist before Billing is constructed, since the lateinit
        // fields throw if read unassigned.
        mutableLiveData = MutableLiveData()
        skuDetailsLiveData = MutableLiveData()

        mutableLiveData.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (t!!) {
                    showCatalogue()
                } else {
                    showSubscription()
                }
            }
        })

        billing = Billing(mutableLiveData, skuDetailsLiveData)
        billing.getBilling(this)
        billing.startBilling()
    }

    private fun showSubscription() {
        setContentView(R.layout.layout_perl)
        videoView = findViewById(R.id.vidosik)
        textTop = findViewById(R.id.textTop)
        textBottom = findViewById(R.id.textBottom)
        val textStart = findViewById<TextView>(R.id.textStart)
        val textEnd = findViewById<TextView>(R.id.textEnd)
        val linearLayout = findViewById<LinearLayout>(R.id.linear)

        textStart.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent: Intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://docs.example/document/start"))
                startActivity(intent)
            }
        })

        textEnd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent: Intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://docs.example/document/end"))
                startActivity(intent)
            }
        })

        // The range includes childCount, but getChildAt returns null for that index and null is
        // not a RelativeLayout, so only real RelativeLayout children become purchase buttons.
        for (i in 0..linearLayout.childCount)
        {
            if (linearLayout.getChildAt(i) is RelativeLayout)
            {
               linearLayout.getChildAt(i).setOnClickListener(object : View.OnClickListener {
                   override fun onClick(view: View?) {
                       billing.launchBilling(this@club)
                   }

               })
            }
        }

        // Builds an android.resource URI from the package name and the raw resource id, so the
        // video plays from the app bundle.
        val videoUri = "android.resource://" + packageName + "/" + R.raw.intro
        videoView!!.setVideoURI(Uri.parse(videoUri))

        videoView!!.setOnPreparedListener(MediaPlayer.OnPreparedListener {

            // Looping is set on the MediaPlayer once it is prepared, so playback restarts on its
            // own after each pass.
            it.isLooping = true

            videoView!!.start()
        })

        skuDetailsLiveData.observe(this, object : Observer<SkuDetails> {
            override fun onChanged(t: SkuDetails?) {
                if (t != null)
                {
                    textTop.text = getString(R.string.mklnjksglrs1) + " " + t.price + " " + getString(R.string.mklnjksglrs2)
                    // The price appears twice in the bottom text, between three string resources.
                    textBottom.text = getString(R.string.kmlnjbhgvkl1) + " " + t.price + " " + getString(R.string.kmlnjbhgvkl2) +
                            " " + t.price + " " + getString(R.string.kmlnjbhgvkl3)
                }
            }
        })
    }
    fun showCatalogue()
    {
        // videoView is assigned only in showSubscription, so it is still null if showCatalogue runs first.
        if (videoView != null)
        {
            videoView!!.pause()
        }

        setContentView(R.layout.activity_main)
        // The result is discarded; the call throws if the layout has no navigation host with this
        // id.
        findNavController(R.id.nav_host_fragment)

        OceanDB.bay(applicationContext)

        // Runs in lifecycleScope, so the coroutine is cancelled when the activity is destroyed.
        lifecycleScope.launch { Ocean.fillIfEmpty(application) }
    }
}

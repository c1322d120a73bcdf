/*
 * Shows one mod's details and drives a single button that first downloads the mod and later
 * installs it. The mod is looked up by the id in the navigation arguments, from a view model
 * shared with the activity. A download tap first checks write-storage permission; if it is
 * missing, the permission is requested and the result either resumes the action or leaves the
 * screen. The button label follows the mod's download flag.
 */
package ench.ments.mod.presenter

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import ench.ments.mod.R
import ench.ments.mod.data.Ocean
import ench.ments.mod.data.OceanModel
import ench.ments.mod.databinding.DetailsFragmentBinding
import ench.ments.mod.util.PERMISSION_REQUEST_CODE
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DetailsFragment : Fragment() {

    /**
     * Scoped to the activity, so find, toggleFavorite and saveMod share state with the activity's
     * other screens.
     */
    private val viewModel: OceanViewModel by activityViewModels()
    private lateinit var binding: DetailsFragmentBinding

    private val args: DetailsFragmentArgs by navArgs()
    /**
     * Set in onViewCreated before any listener can fire; every later !! depends on find having
     * returned a mod.
     */
    private var model: OceanModel? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.details_fragment, container, false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.backbackarrov.setOnClickListener {
            findNavController().navigateUp()
        }
        binding.backback.setOnClickListener {
            findNavController().navigateUp()
        }

        model = viewModel.find(args.id)

        binding.model = model
        // Flushes the binding at once, so the texts set just below are applied after it.
        binding.executePendingBindings()

        binding.name.text = model!!.name
        binding.desc.text = model!!.descript

        binding.like.setOnClickListener {
            viewModel.toggleFavorite(model!!)
        }

        binding.buttonDownload.setOnClickListener {
            val permission = ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            // When permission is already held, the action runs directly; otherwise it resumes in
            // onRequestPermissionsResult.
            if (permission == PackageManager.PERMISSION_GRANTED) {
                //permission granted
                downloadOrInstall()
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    PERMISSION_REQUEST_CODE
                )
            }
        }
        // Picks install or download from the flag as loaded, so a saved mod reopens as
        // installable.
        refreshButtonText()
    }

    private fun refreshButtonText() {
        model?.let {
            if (it.download) {
                binding.buttonDownload.setText(R.string.install)
            } else {
                binding.buttonDownload.setText(R.string.download)
            }
        }
    }

    private fun downloadOrInstall() {
        if (model!!.download) {
            lifecycleScope.launch {
                Ocean.installOceanMod(requireActivity(), model!!)
            }
        } else {
            // Runs alongside the download coroutine. The label shows downloading for 2000 ms and
            // then install, whenever downloadOcean actually finishes.
            lifecycleScope.launch {
                binding.buttonDownload.isEnabled = false
                binding.buttonDownload.setText(R.string.downloading)
                delay(2000)
                binding.buttonDownload.setText(R.string.install)
                binding.buttonDownload.isEnabled = true
            }
            lifecycleScope.launch {
                Ocean.downloadOcean(requireActivity(), model!!)
            }
            // The flag flips right away, before either coroutine finishes and before the save reads
            // it, so the saved mod and the next tap on the button take the install branch.
            model!!.download = true
            viewModel.saveMod(model!!)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grant: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grant)
        // An empty result array, as when the request is cancelled, counts as a denial and leaves
        // the screen.
        if (grant.isNotEmpty() && grant[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                // A grant for any other request code is ignored.
                PERMISSION_REQUEST_CODE -> downloadOrInstall()
            }
        } else {
            kick()
        }
    }

    private fun kick() {
        // Runs in lifecycleScope, so it is cancelled if the fragment is destroyed during the 250
        // ms wait.
        lifecycleScope.launch {
            delay(250)
            findNavController().navigateUp()
        }
    }
}

/*
 * Shows a loading screen whose progress bar fills by small random steps, then navigates to the
 * next destination once it reaches 100. The binding is inflated in onCreateView and driven by a
 * coroutine started in onViewCreated.
 */
package ench.ments.mod.presenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import ench.ments.mod.R
import ench.ments.mod.databinding.LoadingScreenBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ScreenLoadingFragment : Fragment() {


    private lateinit var binding: LoadingScreenBinding
   private var progress = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.loading_screen,
            container,
            false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.progressBar.progress = 0
            lifecycleScope.launch {
                // Each pass adds 1 to 3 every 30 ms, so reaching 100 takes about 34 to 100 passes,
                // roughly 1 to 3 seconds.
                while (progress < 100) {
                    binding.progressBar.progress += (1..3).random()
                    // Reads back the bar's value so the loop ends on what the bar holds.
                    progress = binding.progressBar.progress
                    delay(30)
                }
                val action = ScreenLoadingFragmentDirections.actionFirstFragmentToSecondFragment()
                findNavController().navigate(action)
            }
        }

}

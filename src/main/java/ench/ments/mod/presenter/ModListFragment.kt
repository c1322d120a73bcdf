/*
 * Shows the full mod list from the shared OceanViewModel's liveData in the same layout the
 * favorites screen uses. Item clicks reach this screen through openDetails and navigate to the
 * details screen with the id. Tapping the favorites title opens the favorites list.
 */
package ench.ments.mod.presenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import ench.ments.mod.R
import ench.ments.mod.data.OceanModel
import ench.ments.mod.databinding.ModListFragmentBinding

class ModListFragment : Fragment() {

    private lateinit var adapter: OceanAdapter
    private val viewModel: OceanViewModel by activityViewModels()
    private lateinit var bind: ModListFragmentBinding

    private val observer = Observer<List<OceanModel>> { list -> handle(list) }

    private fun handle(list: List<OceanModel>?) {
        if (list == null) return
        adapter.submitList(list)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        bind = DataBindingUtil.inflate(
            inflater,
            R.layout.mod_list_fragment,
            container,
            false
        )
        return bind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created before liveData is observed because the observer reads this lateinit field, and
        // an unassigned field would throw UninitializedPropertyAccessException.
        adapter = OceanAdapter(viewModel)
        bind.recyclerView.adapter = adapter

        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // returning from another screen registers them once again rather than twice.
        viewModel.liveData.observe(viewLifecycleOwner, observer)
        val favorTitle = bind.favorTitle
        viewModel.openDetails.observe(viewLifecycleOwner) { id ->
            val navAct = ModListFragmentDirections.actionModListToDetailsFragment(id)
            findNavController().navigate(navAct)
        }
        favorTitle.setOnClickListener {

            val navAct = ModListFragmentDirections.actionModListToFavoriteListFragment()
            findNavController().navigate(navAct)

        }
    }
}

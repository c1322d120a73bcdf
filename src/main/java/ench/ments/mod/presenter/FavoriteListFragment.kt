/*
 * Shows the favorites list in the same layout as the full mod list, using the activity-scoped
 * OceanViewModel. The view model's favorites feed the adapter through the observer. A details
 * request arriving through openDetails navigates to the details screen with its id, and the mods
 * title pops back. The adapter must be built before the observers are registered.
 */
package ench.ments.mod.presenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import ench.ments.mod.R
import ench.ments.mod.data.OceanModel
import ench.ments.mod.databinding.ModListFragmentBinding

class FavoriteListFragment : Fragment() {

    private val viewModel: OceanViewModel by activityViewModels()

    private lateinit var adapter: OceanAdapter
    private lateinit var bind: ModListFragmentBinding

    private val observer = Observer<List<OceanModel>> {
        handle(it)
    }

    /**
     * Ignores a null emission and otherwise hands the whole list to ListAdapter, which diffs it
     * against the current list off the main thread.
     */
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
        adapter = OceanAdapter(viewModel)

        val recycler = view.findViewById<RecyclerView>(R.id.recyclerView)
        recycler.adapter = adapter

        // The shared layout has two sets of header views: showing favorit1 and mods1 and hiding
        // favorit and mods marks this as the favorites screen, and INVISIBLE keeps the hidden
        // views' space.
        bind.apply {
            favorit1.visibility = View.VISIBLE
            mods1.visibility = View.VISIBLE
            favorit.visibility = View.INVISIBLE
            mods.visibility = View.INVISIBLE
        }

        viewModel.favorites
            .observe(viewLifecycleOwner, observer)

        viewModel.openDetails.observe(viewLifecycleOwner) { id ->

            val navAct =
                FavoriteListFragmentDirections.actionFavoriteListFragmentToDetailsFragment(id)
            findNavController().navigate(navAct)
        }

        val modsTitle = view.findViewById<TextView>(R.id.modsTitle)
        // navigateUp returns to the previous destination rather than pushing a new mod list.
        modsTitle.setOnClickListener {
            findNavController().navigateUp()
        }
    }
}

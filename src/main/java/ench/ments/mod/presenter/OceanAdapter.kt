/*
 * Renders OceanModel rows with data binding and diffs each submitted list so that only changed
 * rows update. Every row binding gets the one OceanViewModel passed in, so the row layout can
 * reach the same view model the fragments observe.
 */
package ench.ments.mod.presenter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ench.ments.mod.R
import ench.ments.mod.data.OceanModel
import ench.ments.mod.databinding.ItemListBinding

class OceanAdapter(
    val viewModel: OceanViewModel
) : ListAdapter<OceanModel, OceanAdapter.ModVH>
    (object : DiffUtil.ItemCallback<OceanModel>() {

    /**
     * Rows count as the same item when their file matches, so a row whose other fields change is
     * updated in place rather than removed and reinserted.
     */
    override fun areItemsTheSame(oldItem: OceanModel, newItem: OceanModel): Boolean {
        return oldItem.file == newItem.file
    }

    override fun areContentsTheSame(oldItem: OceanModel, newItem: OceanModel): Boolean {
        return oldItem == newItem
    }
}) {

    class ModVH(val bind: ItemListBinding, viewModel: OceanViewModel) :
        RecyclerView.ViewHolder(bind.root) {

        init {
            bind.viewModel = viewModel
        }

        fun bind(model: OceanModel) {
            bind.model = model
            // Applies the new model immediately so a recycled row does not show the previous
            // item's values until the next frame.
            bind.executePendingBindings()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModVH {
        val bind = DataBindingUtil.inflate<ItemListBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_list,
            parent,
            false
        )

        return ModVH(bind, viewModel)
    }

    override fun onBindViewHolder(holder: ModVH, position: Int) {
        getItem(position)?.let {
            holder.bind(it)
        }
    }
}

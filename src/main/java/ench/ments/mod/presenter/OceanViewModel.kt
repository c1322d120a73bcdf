/*
 * Relays Ocean's model list to the UI, derives favorites by the like flag, sends clicked ids as
 * one-shot events, and persists changed models through Ocean on viewModelScope.
 */
package ench.ments.mod.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import ench.ments.mod.data.Ocean
import ench.ments.mod.data.OceanModel
import kotlinx.coroutines.launch

class OceanViewModel: ViewModel(){

     /**
      * The builder runs only while observed, so value is null until an observer is active.
      */
     val liveData: LiveData<List<OceanModel>> = liveData {
        emitSource(Ocean.listLiveData)
    }

    val openDetails = SingleLiveData<String>()

    fun onClick(mod: OceanModel) {
        openDetails.value = mod.id
    }

    fun toggleFavorite(mod: OceanModel) {
        mod.updateFishLike()
        viewModelScope.launch {
            Ocean.saveModel(mod)
        }
    }

     fun find(id: String): OceanModel? {
        // Linear search; returns null when no list has been emitted yet.
        liveData.value?.forEach {
            if (it.id == id) {
                return it
            }
        }
        return null
    }

    val favorites: LiveData<List<OceanModel>> = Transformations.map(liveData) { list -> list.filter { it.like } }

    fun saveMod(mod: OceanModel) {
        viewModelScope.launch {
            Ocean.saveModel(mod)
        }
    }

}

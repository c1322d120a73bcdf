/*
 * Defines the fish record stored by Room, parsed by Gson through its serialized names, and
 * observed by data binding. It is Serializable, so it can be passed whole between components.
 */
package ench.ments.mod.data

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.UUID

@Entity(tableName = "fish")
data class OceanModel(

    @PrimaryKey
    var id: String = UUID.randomUUID().toString(),

    @SerializedName("unrex1t3")
    @get:Bindable
    var name: String = "",

    @SerializedName("unrex1d4")
    @get:Bindable
    var descript: String = "",

    @SerializedName("unrex1i1")
    @get:Bindable
    var image: String = "",

    @SerializedName("unrex1f2")
    var file: String = "",

    @get:Bindable
    var like: Boolean = false,

    var download: Boolean = false
) : BaseObservable(), Serializable {

    /**
     * Toggles like, then notifyChange tells data binding that every bindable property may have
     * changed, so bound views redraw. The toggle stays in memory until the caller writes the
     * object through OceanDao.
     */
    fun updateFishLike() {
        this.like = !this.like
        notifyChange()
    }
}

/*
 * Defines the Room data-access interface for the "fish" table of OceanModel rows. Most calls are
 * suspend functions that must run from a coroutine, while getLiveData returns an observable list
 * that Room refreshes itself.
 */
package ench.ments.mod.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface OceanDao {

    @Query("SELECT * FROM fish")
    suspend fun getAll(): MutableList<OceanModel>

    /**
     * REPLACE means inserting a row whose id already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg fish: OceanModel)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(vararg fish: OceanModel)

    @Delete
    suspend fun delete(vararg fish: OceanModel)

    @Query("SELECT * FROM fish WHERE id = :id")
    suspend fun findById(id: String): OceanModel

    /**
     * Runs off the suspend path and re-emits the id-ordered list whenever the fish table changes.
     */
    @Query("SELECT * FROM fish ORDER BY id")
    fun getLiveData(): LiveData<MutableList<OceanModel>>

    @Query("SELECT COUNT() FROM fish")
    suspend fun getCount(): Int
}

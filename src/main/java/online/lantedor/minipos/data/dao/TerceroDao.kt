/*
 * Stores customers and suppliers in one table, told apart by tipo, with live and filtered lists.
 */
package online.lantedor.minipos.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import online.lantedor.minipos.data.entities.TerceroEntity

/** Contraparte comercial (clientes/proveedores). */
@Dao
interface TerceroDao {

    /**
     * Sorting by tipo first keeps rows of the same tipo together, each group ordered by name.
     */
    @Query("SELECT * FROM terceros ORDER BY tipo, nombre")
    fun observeAll(): Flow<List<TerceroEntity>>

    /** Lista por tipo; incluye también los de tipo AMBOS. */
    @Query("SELECT * FROM terceros WHERE tipo = :tipo OR tipo = 'AMBOS' ORDER BY nombre")
    suspend fun listByTipo(tipo: String): List<TerceroEntity>

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM terceros WHERE id = :id")
    suspend fun findById(id: Long): TerceroEntity?

    @Insert
    suspend fun insert(t: TerceroEntity): Long

    /**
     * Room matches the row by primary key, so the entity must carry an existing id.
     */
    @Update
    suspend fun update(t: TerceroEntity)
}

/*
 * Stores accounts payable and streams them as a live list, with lookup by id, insert and full-row
 * update.
 */
package online.lantedor.minipos.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import online.lantedor.minipos.data.entities.CxpEntity

/** Cuentas por pagar (proveedores). */
@Dao
interface CxpDao {

    /** Pendientes (no pagadas) primero, más antiguas arriba. */
    @Query("SELECT * FROM cuentas_por_pagar ORDER BY pagada ASC, fecha ASC")
    fun observePendientes(): Flow<List<CxpEntity>>

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM cuentas_por_pagar WHERE id = :id")
    suspend fun findById(id: Long): CxpEntity?

    @Insert
    suspend fun insert(c: CxpEntity): Long

    /**
     * Room matches the row by primary key, so the entity must carry the id returned by insert.
     */
    @Update
    suspend fun update(c: CxpEntity)
}

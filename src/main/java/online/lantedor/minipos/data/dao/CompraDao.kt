/*
 * Reads and writes purchases and their line items, which are linked to a purchase through
 * compra_id.
 */
package online.lantedor.minipos.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import online.lantedor.minipos.data.entities.CompraEntity
import online.lantedor.minipos.data.entities.CompraItemEntity

/** Acceso de compras y sus ítems. */
@Dao
interface CompraDao {

    /**
     * Emits a fresh list whenever the compras table changes, with the newest date first.
     */
    @Query("SELECT * FROM compras ORDER BY fecha DESC")
    fun observeAll(): Flow<List<CompraEntity>>

    /**
     * Returns null when no purchase has that id.
     */
    @Query("SELECT * FROM compras WHERE id = :id")
    suspend fun findById(id: Long): CompraEntity?

    /** Cuántas compras hay. */
    @Query("SELECT COUNT(*) FROM compras")
    suspend fun count(): Int

    /**
     * Only items whose compra_id equals the id returned by insertCompra are found here.
     */
    @Query("SELECT * FROM compra_items WHERE compra_id = :compraId")
    suspend fun itemsOf(compraId: Long): List<CompraItemEntity>

    @Insert
    suspend fun insertCompra(c: CompraEntity): Long

    @Insert
    suspend fun insertItems(items: List<CompraItemEntity>)

    @Update
    suspend fun updateCompra(c: CompraEntity)
}

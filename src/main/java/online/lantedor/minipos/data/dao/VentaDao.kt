package online.lantedor.minipos.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import online.lantedor.minipos.data.entities.VentaEntity
import online.lantedor.minipos.data.entities.VentaItemEntity

/** Acceso de ventas y sus ítems. */
@Dao
interface VentaDao {

    /** Últimas N ventas, la más reciente primero. */
    @Query("SELECT * FROM ventas ORDER BY fecha DESC LIMIT :limit")
    fun observeRecent(limit: Int = 100): Flow<List<VentaEntity>>

    /**
     * Null when the id does not exist.
     */
    @Query("SELECT * FROM ventas WHERE id = :id")
    suspend fun findById(id: Long): VentaEntity?

    /** Ventas en la ventana de tiempo [from, to). */
    @Query("SELECT * FROM ventas WHERE fecha >= :from AND fecha < :to ORDER BY fecha")
    suspend fun ventasDelDia(from: Long, to: Long): List<VentaEntity>

    /**
     * Returns the new row id, which callers use as venta_id for the items passed to insertItems.
     */
    @Insert
    suspend fun insertVenta(v: VentaEntity): Long

    @Insert
    suspend fun insertItems(items: List<VentaItemEntity>)

    /**
     * No ORDER BY, so items come back in SQLite's own order. The result is empty for an unknown
     * id.
     */
    @Query("SELECT * FROM venta_items WHERE venta_id = :ventaId")
    suspend fun itemsOf(ventaId: Long): List<VentaItemEntity>

    /**
     * Matches by primary key. A venta with no stored row is left unchanged.
     */
    @Update
    suspend fun updateVenta(v: VentaEntity)

    /** Cuántas ventas hay. */
    @Query("SELECT COUNT(*) FROM ventas")
    suspend fun count(): Int
}

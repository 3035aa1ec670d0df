package online.lantedor.minipos.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import online.lantedor.minipos.data.entities.CapaInventarioEntity
import online.lantedor.minipos.data.entities.MovimientoInventarioEntity

/** Acceso de capas FIFO y movimientos (kárdex). */
@Dao
interface InventarioDao {

    // ── Capas ─────────────────────────────────────────────────────────────

    /**
     * Capas disponibles (cantidad > 0) de un producto, en orden FIFO:
     * primero las manuales y luego las más antiguas (fecha).
     */
    @Query("""
        SELECT * FROM capas_inventario
        WHERE producto_id = :productoId AND cantidad > 0
        ORDER BY manual DESC, fecha ASC
    """)
    /**
     * Returns an empty list when the product has no stock left. Layers with cantidad 0 are
     * excluded, not deleted.
     */
    suspend fun capasFifo(productoId: Long): List<CapaInventarioEntity>

    /**
     * Returns the new layer id.
     */
    @Insert
    suspend fun insertCapa(c: CapaInventarioEntity): Long

    /**
     * Matches by primary key. Used to write back a reduced cantidad after consuming stock.
     */
    @Update
    suspend fun updateCapa(c: CapaInventarioEntity)

    // ── Movimientos ───────────────────────────────────────────────────────

    /** Kárdex de un producto, con el más reciente primero. */
    @Query("SELECT * FROM movimientos_inventario WHERE producto_id = :productoId ORDER BY fecha DESC, id DESC")
    fun kardex(productoId: Long): Flow<List<MovimientoInventarioEntity>>

    @Insert
    suspend fun insertMovimiento(m: MovimientoInventarioEntity): Long

    /**
     * Demo layers are identified only by proveedor being exactly '(demo)'. Returns the number of
     * rows deleted.
     */
    @Query("DELETE FROM capas_inventario WHERE proveedor = '(demo)'")
    suspend fun deleteCapasDemo(): Int

    /**
     * Removes every movement whose motivo starts with '(demo)', including any real row using that
     * prefix.
     */
    @Query("DELETE FROM movimientos_inventario WHERE motivo LIKE '(demo)%'")
    suspend fun deleteMovimientosDemo(): Int
}

/*
 * Serves products and third parties from the database, as live flows or one-off suspend lookups.
 * Saves use the id to choose between insert and update.
 */
package online.lantedor.minipos.domain

import kotlinx.coroutines.flow.Flow

import online.lantedor.minipos.data.MiniDatabase
import online.lantedor.minipos.data.entities.ProductoEntity
import online.lantedor.minipos.data.entities.TerceroEntity

class CatalogUseCase(private val db: MiniDatabase) {
    fun productos(): Flow<List<ProductoEntity>> = db.productoDao().observeActivos()
    fun terceros(): Flow<List<TerceroEntity>> = db.terceroDao().observeAll()

    /**
     * A blank query returns every active product instead of running a search.
     */
    suspend fun buscarProducto(q: String): List<ProductoEntity> =
        if (q.isBlank()) db.productoDao().listActivos() else db.productoDao().buscar(q)

    suspend fun porBarras(code: String): ProductoEntity? =
        db.productoDao().findByCodigoOBarras(code)

    suspend fun guardarProducto(p: ProductoEntity): Long {
        // An id of 0 marks a new row, which is inserted and returns its generated id; any other id
        // is updated and returned unchanged.
        return if (p.id == 0L) db.productoDao().insert(p) else { db.productoDao().update(p); p.id }
    }

    suspend fun guardarTercero(t: TerceroEntity): Long {
        return if (t.id == 0L) db.terceroDao().insert(t) else { db.terceroDao().update(t); t.id }
    }

    /**
     * Clients and suppliers are told apart only by these literal tipo strings.
     */
    suspend fun clientes() = db.terceroDao().listByTipo("CLIENTE")
    suspend fun proveedores() = db.terceroDao().listByTipo("PROVEEDOR")
}

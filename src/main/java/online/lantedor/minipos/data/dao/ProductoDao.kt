package online.lantedor.minipos.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import online.lantedor.minipos.data.entities.ProductoEntity

/** Acceso al catálogo de productos. */
@Dao
interface ProductoDao {

    /** Catálogo de productos activos. */
    @Query("SELECT * FROM productos WHERE activo = 1 ORDER BY nombre")
    fun observeActivos(): Flow<List<ProductoEntity>>

    /** Todos los activos. */
    @Query("SELECT * FROM productos WHERE activo = 1")
    suspend fun listActivos(): List<ProductoEntity>

    /**
     * Not filtered by activo, unlike the other lookups, so inactive products are still found by
     * id.
     */
    @Query("SELECT * FROM productos WHERE id = :id")
    suspend fun findById(id: Long): ProductoEntity?

    /** Búsqueda exacta por código o por código de barras. */
    @Query("SELECT * FROM productos WHERE (codigo = :barras OR codigo_de_barras = :barras) AND activo = 1 LIMIT 1")
    suspend fun findByCodigoOBarras(barras: String): ProductoEntity?

    /** Búsqueda general por nombre, código o barras. */
    @Query("""
        SELECT * FROM productos
        WHERE activo = 1 AND (
            nombre LIKE '%' || :q || '%'
            OR codigo LIKE '%' || :q || '%'
            OR codigo_de_barras LIKE '%' || :q || '%'
        )
        ORDER BY nombre
    """)
    /**
     * An empty q gives '%%', which matches every active product with a non-null name, code or
     * barcode. A % or _ inside q acts as a wildcard. LIKE is case-insensitive for ASCII letters
     * only.
     */
    suspend fun buscar(q: String): List<ProductoEntity>

    @Insert
    suspend fun insert(p: ProductoEntity): Long

    /** Cuántos productos demo hay. */
    @Query("SELECT COUNT(*) FROM productos WHERE codigo LIKE 'DEMO-%'")
    suspend fun countDemo(): Int

    /** Elimina solo el catálogo demo (códigos con prefijo DEMO-). */
    @Query("DELETE FROM productos WHERE codigo LIKE 'DEMO-%'")
    suspend fun deleteDemo(): Int

    /**
     * Matches by primary key.
     */
    @Update
    suspend fun update(p: ProductoEntity)
}

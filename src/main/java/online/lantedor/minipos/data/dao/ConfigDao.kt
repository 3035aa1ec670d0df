package online.lantedor.minipos.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import online.lantedor.minipos.data.entities.ConfigEmpresaEntity
import online.lantedor.minipos.data.entities.ConfigFeEntity

/**
 * Configuración de la empresa (fila única id=1) y de la facturación electrónica (fila única id=1).
 * Si aún no existe la fila, `getEmpresa()`/`getFe()` devuelven `null`.
 */
@Dao
interface ConfigDao {

    // ── Empresa ────────────────────────────────────────────────────────────
    @Query("SELECT * FROM config_empresa WHERE id = 1 LIMIT 1")
    suspend fun getEmpresa(): ConfigEmpresaEntity?

    @Query("SELECT * FROM config_empresa WHERE id = 1 LIMIT 1")
    fun observeEmpresa(): Flow<ConfigEmpresaEntity?>

    /**
     * REPLACE deletes any existing row with the same key and inserts the new one. Every column
     * must therefore be filled, not only the changed fields. With the single row id=1, this works
     * as an upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertEmpresa(c: ConfigEmpresaEntity)

    // ── Facturación electrónica ─────────────────────────────────────────
    @Query("SELECT * FROM config_fe WHERE id = 1 LIMIT 1")
    suspend fun getFe(): ConfigFeEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertFe(c: ConfigFeEntity)
}

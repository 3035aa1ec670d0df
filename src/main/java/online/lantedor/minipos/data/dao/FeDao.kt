package online.lantedor.minipos.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import online.lantedor.minipos.data.entities.FeArtefactoEntity

/** Artefactos de facturación electrónica y su cola de pendientes. */
@Dao
interface FeDao {

    /** Últimos N artefactos, el más reciente primero. */
    @Query("SELECT * FROM fe_artefactos ORDER BY fecha DESC LIMIT :limit")
    fun observeRecent(limit: Int = 50): Flow<List<FeArtefactoEntity>>

    /** Artefactos de FE creados en [from, to) que aún no se enviaron a respaldar. */
    @Query("SELECT * FROM fe_artefactos WHERE fecha >= :from AND fecha < :to AND respaldadoEnNubeAt IS NULL")
    suspend fun pendientesRespaldo(from: Long, to: Long): List<FeArtefactoEntity>

    /**
     * Oldest first, so queued artefacts are processed in creation order. The result is empty when
     * nothing is pending.
     */
    @Query("SELECT * FROM fe_artefactos WHERE estadoDian IN ('PENDIENTE','RECHAZADO') ORDER BY fecha ASC")
    suspend fun colaPendiente(): List<FeArtefactoEntity>

    /**
     * Null when no artefact has that id.
     */
    @Query("SELECT * FROM fe_artefactos WHERE id = :id")
    suspend fun findById(id: Long): FeArtefactoEntity?

    @Insert
    suspend fun insert(a: FeArtefactoEntity): Long

    /**
     * Matches by primary key, so the entity must carry the id returned by insert or findById.
     */
    @Update
    suspend fun update(a: FeArtefactoEntity)
}

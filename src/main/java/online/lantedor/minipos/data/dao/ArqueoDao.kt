package online.lantedor.minipos.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import online.lantedor.minipos.data.entities.ArqueoEntity

/** Arqueos de caja diarios. */
@Dao
interface ArqueoDao {

    @Query("SELECT * FROM arqueos ORDER BY fechaDia DESC")
    fun observeAll(): Flow<List<ArqueoEntity>>

    /**
     * Exact text match on fechaDia, so callers must use the stored day format. Null when that day
     * has no count.
     */
    @Query("SELECT * FROM arqueos WHERE fechaDia = :dia LIMIT 1")
    suspend fun findByDia(dia: String): ArqueoEntity?

    @Insert
    suspend fun insert(a: ArqueoEntity): Long
}

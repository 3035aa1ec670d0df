/*
 * Stores notes and their items and streams the notes as a live list, newest first.
 */
package online.lantedor.minipos.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import online.lantedor.minipos.data.entities.NotaEntity
import online.lantedor.minipos.data.entities.NotaItemEntity

/** Acceso de notas y sus ítems. */
@Dao
interface NotaDao {

    /**
     * Emits again each time the notas table changes.
     */
    @Query("SELECT * FROM notas ORDER BY fecha DESC")
    fun observeAll(): Flow<List<NotaEntity>>

    /** Cuántas notas hay. */
    @Query("SELECT COUNT(*) FROM notas")
    suspend fun count(): Int

    /**
     * Returns the generated row id of the new note.
     */
    @Insert
    suspend fun insertNota(n: NotaEntity): Long

    @Insert
    suspend fun insertItems(items: List<NotaItemEntity>)

    /**
     * Matches by primary key; when no row has that id, nothing is changed.
     */
    @Update
    suspend fun updateNota(n: NotaEntity)
}

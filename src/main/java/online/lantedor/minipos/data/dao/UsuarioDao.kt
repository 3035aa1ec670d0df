/*
 * Stores users, with a live list, lookups by id or exact email, insert, update and a count.
 */
package online.lantedor.minipos.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import online.lantedor.minipos.data.entities.UsuarioEntity

/** Acceso a usuarios. */
@Dao
interface UsuarioDao {

    /**
     * Emits again each time the usuarios table changes, sorted by name.
     */
    @Query("SELECT * FROM usuarios ORDER BY nombre")
    fun observeAll(): Flow<List<UsuarioEntity>>

    /**
     * Returns null when no user has that id.
     */
    @Query("SELECT * FROM usuarios WHERE id = :id")
    suspend fun findById(id: Long): UsuarioEntity?

    /** Busca un usuario por correo. */
    @Query("SELECT * FROM usuarios WHERE email = :email LIMIT 1")
    suspend fun findByEmail(email: String): UsuarioEntity?

    @Insert
    suspend fun insert(u: UsuarioEntity): Long

    /**
     * Room matches the row by primary key; when no row has that id, nothing is changed.
     */
    @Update
    suspend fun update(u: UsuarioEntity)

    /** Número de usuarios registrados. */
    @Query("SELECT COUNT(*) FROM usuarios")
    suspend fun count(): Int
}

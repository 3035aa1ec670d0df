/*
 * Defines a Room row of usuarios; new instances default to active, zero intentosFallidos, null
 * bloqueadoHasta and no forced password change.
 */
package online.lantedor.minipos.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The database rejects duplicate email values.
 */
@Entity(
    tableName = "usuarios",
    indices = [Index(value = ["email"], unique = true)]
)
data class UsuarioEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val email: String,
    val nombre: String,
    val rol: String,
    val passwordHash: String,
    val debeCambiarPassword: Boolean = false,
    val activo: Boolean = true,
    val intentosFallidos: Int = 0,
    val bloqueadoHasta: Long? = null
)

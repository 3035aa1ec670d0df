/*
 * Defines a Room row of the terceros table; razonSocial is stored in the column nombre, the name
 * raw queries must use.
 */
package online.lantedor.minipos.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * nit is unique per row.
 */
@Entity(
    tableName = "terceros",
    indices = [Index(value = ["nit"], unique = true)]
)
data class TerceroEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val tipo: String,
    @ColumnInfo(name = "nombre") val razonSocial: String,
    val nit: String,
    val email: String?,
    val telefono: String?,
    val activo: Boolean = true
)

/*
 * Defines a Room row of the productos table, with id generated on insert when left at 0.
 */
package online.lantedor.minipos.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Unique index: the database rejects a second row repeating a codigo.
 */
@Entity(
    tableName = "productos",
    indices = [Index(value = ["codigo"], unique = true)]
)
data class ProductoEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val codigo: String,
    @ColumnInfo(name = "codigo_de_barras") val barras: String?,
    val nombre: String,
    val precio: Double,
    val impuestoIva: Double,
    val stock: Double,
    val costoPromedio: Double,
    val activo: Boolean = true
)

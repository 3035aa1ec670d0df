package online.lantedor.minipos.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/** Movimiento de kárdex (ENTRADA/SALIDA) de un producto. */
@Entity(
    tableName = "movimientos_inventario",
    foreignKeys = [ForeignKey(
        entity = ProductoEntity::class,
        parentColumns = ["id"],
        childColumns = ["producto_id"],
        onDelete = ForeignKey.CASCADE
    )]
)
data class MovimientoInventarioEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "producto_id") val productoId: Long,
    val tipo: String,
    val cantidad: Double,
    val costoUnitario: Double,
    val motivo: String,
    val fecha: Long,
    val usuarioId: Long
)

package online.lantedor.minipos.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * Capa de inventario: cantidad restante de una entrada de stock y el
 * costo unitario de esa entrada.
 */
@Entity(
    tableName = "capas_inventario",
    foreignKeys = [ForeignKey(
        entity = ProductoEntity::class,
        parentColumns = ["id"],
        childColumns = ["producto_id"],
        onDelete = ForeignKey.CASCADE
    )]
)
/**
 * Deleting the product also removes its layers through the cascade. compraId defaults to null, so
 * a layer need not point to a purchase.
 */
data class CapaInventarioEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "producto_id") val productoId: Long,
    @ColumnInfo(name = "cantidad") val cantidadRestante: Double,
    val costoUnitario: Double,
    @ColumnInfo(name = "fecha") val fechaIngreso: Long,
    val compraId: Long? = null,
    val manual: Boolean = false,
    val proveedor: String? = null
)

package online.lantedor.minipos.data.entities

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
        childColumns = ["productoId"],
        onDelete = ForeignKey.CASCADE
    )]
)
/**
 * Deleting the product also removes its layers through the cascade. compraId defaults to null, so
 * a layer need not point to a purchase.
 */
data class CapaInventarioEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val productoId: Long,
    val cantidadRestante: Double,
    val costoUnitario: Double,
    val fechaIngreso: Long,
    val compraId: Long? = null
)

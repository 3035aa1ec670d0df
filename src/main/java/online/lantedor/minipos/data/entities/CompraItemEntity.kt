/*
 * Defines a Room line-item row that links one compras row to one product, with quantity, unit cost
 * and IVA amounts.
 */
package online.lantedor.minipos.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * Deleting the parent compra or product deletes its items. The parent column is named compra_id,
 * while the product column keeps the name productoId.
 */
@Entity(
    tableName = "compra_items",
    foreignKeys = [
        ForeignKey(entity = CompraEntity::class, parentColumns = ["id"], childColumns = ["compra_id"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = ProductoEntity::class, parentColumns = ["id"], childColumns = ["productoId"], onDelete = ForeignKey.CASCADE)
    ]
)
/**
 * subtotal, ivaValor and total are stored as given and are not derived here.
 */
data class CompraItemEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "compra_id") val compraId: Long,
    val productoId: Long,
    val cantidad: Double,
    val costoUnitario: Double,
    val ivaPorcentaje: Double,
    val subtotal: Double,
    val ivaValor: Double,
    val total: Double
)

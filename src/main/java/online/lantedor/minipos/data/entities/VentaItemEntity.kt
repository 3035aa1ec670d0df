package online.lantedor.minipos.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Línea de una venta. Guarda código, nombre y precio de la línea, así que la venta se conserva
 * aunque el producto se borre (sin llave foránea a productos).
 */
@Entity(tableName = "venta_items")
data class VentaItemEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "venta_id") val ventaId: Long,
    val productoId: Long,
    val codigo: String,
    val nombre: String,
    val cantidad: Double,
    val precioUnitario: Double,
    val ivaPorcentaje: Double,
    val subtotal: Double,
    val ivaValor: Double,
    val total: Double
)

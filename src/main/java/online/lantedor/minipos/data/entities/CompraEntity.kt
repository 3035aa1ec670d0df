/*
 * Defines the Room row for table compras, the parent that compra_items rows reference through
 * compra_id.
 */
package online.lantedor.minipos.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * New rows get estado ACTIVA unless one is given, and vencimiento may stay null.
 */
@Entity(tableName = "compras")
data class CompraEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val numero: String,
    val fecha: Long,
    val proveedorId: Long,
    val usuarioId: Long,
    val subtotal: Double,
    val iva: Double,
    val total: Double,
    val formaPago: String,
    val estado: String = "ACTIVA",
    val vencimiento: Long? = null
)

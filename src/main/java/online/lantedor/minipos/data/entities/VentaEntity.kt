/*
 * Defines the Room header row of a sale; id is generated on insert when 0, and the four trailing
 * fields default when omitted.
 */
package online.lantedor.minipos.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Cabecera de una venta.
 */
@Entity(
    tableName = "ventas",
    indices = [
        Index("terceroId"), Index("usuarioId"), Index("numero"),
        Index("fecha"), Index("cufe")
    ]
)
/**
 * The five indexes are non-unique, so numero and cufe may repeat across rows.
 */
data class VentaEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val numero: String,
    val fecha: Long,
    val terceroId: Long,
    val usuarioId: Long,
    val subtotal: Double,
    val iva: Double,
    val total: Double,
    val formaPago: String,
    val recibido: Double,
    val cambio: Double,
    val estado: String = "ACTIVA",
    val estadoDian: String = "PENDIENTE",
    val cufe: String? = null,
    val tipoDocumento: String = "DE"
)

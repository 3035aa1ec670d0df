package online.lantedor.minipos.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Nota crédito/débito sobre una venta. */
@Entity(tableName = "notas")
data class NotaEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val tipo: String,
    val numero: String,
    val refVentaId: Long,
    val fecha: Long,
    val usuarioId: Long,
    val motivo: String,
    val total: Double
)

package online.lantedor.minipos.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

// ─────────────────────────────────────────────────────────────
// Proveedores
// ─────────────────────────────────────────────────────────────

@Entity(tableName = "cuentas_por_pagar")
data class CxpEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val compraId: Long,
    val proveedorId: Long,
    val saldo: Double,
    val total: Double,
    val vencimiento: Long?,
    // Guardamos el nombre del estado (ej: "PENDIENTE", "PAGADO_PARCIAL")
    val estado: String = "PENDIENTE",
    val pagada: Boolean = false,
    val fecha: Long
)

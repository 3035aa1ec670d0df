/*
 * Defines the Room row for table arqueos, which stores one closing record's sales totals, document
 * counts and cloud provider.
 */
package online.lantedor.minipos.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Id defaults to 0 so Room assigns a new key on insert; usuarioId has no foreign key constraint.
 */
@Entity(tableName = "arqueos")
data class ArqueoEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val fechaDia: String,
    val cerradoAt: Long,
    val usuarioId: Long,
    val totalVentas: Double,
    val totalContado: Double,
    val totalCredito: Double,
    val cantidadDocs: Int,
    val docsSubidos: Int,          // cuántos se subieron a nube
    val cloudProvider: String,
    val notas: String?
)

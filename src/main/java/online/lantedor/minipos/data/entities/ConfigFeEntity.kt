/*
 * Defines the Room table config_fe: a settings row with document type, environment, prefix,
 * numbering range, next number, resolution and active flag.
 */
package online.lantedor.minipos.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Because id defaults to 1, every row built without an explicit id uses the same primary key.
 */
@Entity(tableName = "config_fe")
data class ConfigFeEntity(
    @PrimaryKey val id: Int = 1,
    val tipoDocumentoDefault: String, // "FV" o "POS"
    val ambiente: String, // "HABILITACION" o "PRODUCCION"
    val prefijo: String,
    val rangoDesde: Long,
    val rangoHasta: Long,
    val siguienteNumero: Long,
    val resolucion: String,
    val testSetId: String,
    val activo: Boolean
)

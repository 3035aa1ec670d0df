package online.lantedor.minipos.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id defaults to 1, so saving without an id replaces one shared company row. Enums are stored
 * by name as text.
 */
@Entity(tableName = "config_empresa")
data class ConfigEmpresaEntity(
    @PrimaryKey val id: Int = 1,
    val razonSocial: String = "",
    val nit: String = "",
    val direccion: String = "",
    val telefono: String = "",
    val email: String = "",
    val regimen: String = "COMUN", // RegimenFiscal.name
    val cloudProvider: String = "GOOGLE_DRIVE", // CloudProvider.name
    // Configuración de Impresora
    val ticketAnchoMm: Int = 58, // 58 o 80
    val printerTipo: String = "bluetooth", // "bluetooth", "wifi", "usb"
    val printerId: String = "", // MAC address BT, IP WiFi, o nombre USB
    val printerNombre: String = ""
)

package online.lantedor.minipos.ui.screens

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import kotlinx.coroutines.launch
import online.lantedor.minipos.data.AppContainer
import online.lantedor.minipos.data.entities.ConfigEmpresaEntity
import online.lantedor.minipos.ui.appMod

// Settings screen: company data, cloud backup provider, thermal printer type,
// ticket width and the list of available printers.
@Composable
fun SettingsScreen(container: AppContainer) {
    val razon = remember { mutableStateOf("") }
    val nit = remember { mutableStateOf("") }
    val cloud = remember { mutableStateOf("GOOGLE_DRIVE") }
    val ancho = remember { mutableStateOf("58") }
    val printerTipo = remember { mutableStateOf("bluetooth") }
    val printerId = remember { mutableStateOf("") }
    val printerNombre = remember { mutableStateOf("") }
    // The initial "[]" is a JSON array, not an object, so parsing it in listJson throws and gives
    // an empty list until refreshDevices replaces it.
    val devices = remember { mutableStateOf("[]") }
    val msg = remember { mutableStateOf<String?>(null) }
    val loaded = remember { mutableStateOf(false) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Asks for the Bluetooth connect permission on Android 12+ when it is missing.
    fun requestBtIfNeeded(ctx: Context) {
        // BLUETOOTH_CONNECT exists only from API 31 (S), so on older versions nothing is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
        ) {
            (ctx as? Activity)?.let {
                ActivityCompat.requestPermissions(it, arrayOf(Manifest.permission.BLUETOOTH_CONNECT), 1)
            }
        }
    }

    // Stores the available printers as a JSON object keyed by printer type ("bluetooth", "usb").
    suspend fun refreshDevices() {
        devices.value = container.listPrinterDevicesJson()
    }

    // Runs once when the screen enters composition. The order matters: saved values are loaded
    // first, then the permission is requested and devices are listed for the saved printer type,
    // and only then is loaded set.
    LaunchedEffect(Unit) {
        // With no saved row, every field keeps its default from above, such as Drive, 58 mm and
        // Bluetooth.
        container.db.configDao().getEmpresa()?.let { c ->
            razon.value = c.razonSocial
            nit.value = c.nit
            cloud.value = c.cloudProvider
            ancho.value = c.ticketAnchoMm.toString()
            printerTipo.value = c.printerTipo
            printerId.value = c.printerId
        }
        requestBtIfNeeded(context)
        refreshDevices()
        loaded.value = true
    }

    Column(appMod.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Ajustes pyme", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        OutlinedTextField(razon.value, { razon.value = it }, label = { Text("Razón social") }, modifier = appMod.fillMaxWidth())
        OutlinedTextField(nit.value, { nit.value = it }, label = { Text("NIT / RUC") }, modifier = appMod.fillMaxWidth())
        Text("Respaldo FE")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(cloud.value == "GOOGLE_DRIVE", {
                cloud.value = "GOOGLE_DRIVE"
                scope.launch {
                    // When a row exists, copy keeps stored fields this chip does not set, such as
                    // printerNombre. The width maps any value other than "80" to 58.
                    val cur = container.db.configDao().getEmpresa() ?: ConfigEmpresaEntity(cloudProvider = "GOOGLE_DRIVE")
                    container.db.configDao().upsert(
                        cur.copy(
                            printerTipo = printerTipo.value,
                            printerId = printerId.value,
                            ticketAnchoMm = if (ancho.value == "80") 80 else 58,
                            cloudProvider = "GOOGLE_DRIVE",
                            razonSocial = razon.value,
                            nit = nit.value
                        )
                    )
                }
            }, label = { Text("Drive") })
            FilterChip(cloud.value == "ONEDRIVE", {
                cloud.value = "ONEDRIVE"
                scope.launch {
                    val cur = container.db.configDao().getEmpresa() ?: ConfigEmpresaEntity(cloudProvider = "ONEDRIVE")
                    container.db.configDao().upsert(
                        cur.copy(
                            printerTipo = printerTipo.value,
                            printerId = printerId.value,
                            ticketAnchoMm = if (ancho.value == "80") 80 else 58,
                            cloudProvider = "ONEDRIVE",
                            razonSocial = razon.value,
                            nit = nit.value
                        )
                    )
                }
            }, label = { Text("OneDrive") })
        }
        Text("Impresora térmica")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(printerTipo.value == "bluetooth", {
                printerTipo.value = "bluetooth"
                // Device ids belong to one printer type, so switching type clears the chosen
                // printer both on screen and in storage.
                printerId.value = ""
                scope.launch {
                    val cur = container.db.configDao().getEmpresa() ?: ConfigEmpresaEntity()
                    container.db.configDao().upsert(
                        cur.copy(
                            printerTipo = "bluetooth",
                            printerId = "",
                            ticketAnchoMm = if (ancho.value == "80") 80 else 58,
                            cloudProvider = cloud.value,
                            razonSocial = razon.value,
                            nit = nit.value
                        )
                    )
                    // Refreshed after the save so the list below shows devices of the newly
                    // selected type.
                    refreshDevices()
                }
            }, label = { Text("Bluetooth") })
            FilterChip(printerTipo.value == "usb", {
                printerTipo.value = "usb"
                printerId.value = ""
                scope.launch {
                    val cur = container.db.configDao().getEmpresa() ?: ConfigEmpresaEntity()
                    container.db.configDao().upsert(
                        cur.copy(
                            printerTipo = "usb",
                            printerId = "",
                            ticketAnchoMm = if (ancho.value == "80") 80 else 58,
                            cloudProvider = cloud.value,
                            razonSocial = razon.value,
                            nit = nit.value
                        )
                    )
                    refreshDevices()
                }
            }, label = { Text("USB") })
            FilterChip(ancho.value == "58", {
                ancho.value = "58"
                scope.launch {
                    val cur = container.db.configDao().getEmpresa() ?: ConfigEmpresaEntity()
                    container.db.configDao().upsert(
                        cur.copy(
                            printerTipo = printerTipo.value,
                            printerId = printerId.value,
                            ticketAnchoMm = 58,
                            cloudProvider = cloud.value,
                            razonSocial = razon.value,
                            nit = nit.value
                        )
                    )
                }
            }, label = { Text("58mm") })
            FilterChip(ancho.value == "80", {
                ancho.value = "80"
                scope.launch {
                    val cur = container.db.configDao().getEmpresa() ?: ConfigEmpresaEntity()
                    container.db.configDao().upsert(
                        cur.copy(
                            printerTipo = printerTipo.value,
                            printerId = printerId.value,
                            ticketAnchoMm = 80,
                            cloudProvider = cloud.value,
                            razonSocial = razon.value,
                            nit = nit.value
                        )
                    )
                }
            }, label = { Text("80mm") })
        }
        // A blank printerId counts as no printer, whatever printerTipo holds.
        Text(
            "Impresora guardada: " + if (printerId.value.isBlank()) "(ninguna)" else "${printerTipo.value} · ${printerId.value}",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelLarge
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { requestBtIfNeeded(context); scope.launch { refreshDevices() } }) { Text("Actualizar lista") }
            Button(onClick = {
                scope.launch {
                    // Writes a whole new row with id 1 instead of copying the stored one, so every
                    // field not passed here takes the entity's defaults.
                    container.db.configDao().upsert(
                        ConfigEmpresaEntity(
                            id = 1,
                            razonSocial = razon.value,
                            nit = nit.value,
                            cloudProvider = cloud.value,
                            ticketAnchoMm = ancho.value.toIntOrNull() ?: 58,
                            printerTipo = printerTipo.value,
                            printerId = "",
                            printerNombre = ""
                        )
                    )
                    // Cleared after the write, so the "saved printer" label switches to
                    // "(ninguna)" only once storage is updated.
                    printerId.value = ""
                    printerNombre.value = ""
                }
            }) { Text("Borrar impresora") }
        }

        data class Dev(val id: String, val nombre: String)
        // Printers of the selected type; an unreadable device list gives an empty list.
        val listJson = remember(devices.value, printerTipo.value) {
            try {
                val root = org.json.JSONObject(devices.value)
                val key = printerTipo.value
                // When the JSON has no entry for the selected type, an empty array is used, so the
                // list is empty rather than an error.
                val arr = root.optJSONArray(key) ?: org.json.JSONArray()
                (0 until arr.length()).map { i -> arr.getJSONObject(i) }
            } catch (e: Exception) {
                emptyList()
            }
        }
        // optString returns an empty string for a missing field, so a device without "id" still
        // gets a chip, with an empty id.
        val devList = listJson.map { Dev(it.optString("id"), it.optString("nombre")) }

        // The loaded flag keeps the "no printers" warning hidden until the first load and refresh
        // have finished. Without it, the warning would flash for the empty initial list.
        if (loaded.value && devList.isEmpty()) {
            Text(
                if (printerTipo.value == "bluetooth") {
                    "No hay impresoras Bluetooth emparejadas. Empareje en Ajustes de Android y toque Actualizar."
                } else {
                    "No hay impresoras USB conectadas. Conecte y toque Actualizar (acepte el permiso)."
                },
                color = MaterialTheme.colorScheme.error
            )
        }

        devList.forEach { d ->
            FilterChip(
                printerId.value == d.id,
                {
                    printerId.value = d.id
                    printerNombre.value = d.nombre
                    // Shown immediately on tap and replaced by "Guardada" once the upsert
                    // completes. If the write fails, the "Tocado" text stays.
                    msg.value = "Tocado: ${d.nombre}"
                    scope.launch {
                        val cur = container.db.configDao().getEmpresa() ?: ConfigEmpresaEntity()
                        container.db.configDao().upsert(
                            cur.copy(
                                printerTipo = printerTipo.value,
                                printerId = d.id,
                                printerNombre = d.nombre,
                                razonSocial = razon.value,
                                nit = nit.value,
                                cloudProvider = cloud.value,
                                ticketAnchoMm = ancho.value.toIntOrNull() ?: 58
                            )
                        )
                        msg.value = "Guardada: ${d.nombre}"
                    }
                },
                label = { Text(d.nombre) }
            )
        }

        Button(
            onClick = {
            scope.launch {
                // Builds a fresh row with id 1 rather than copying the stored one, so
                // printerNombre is not taken from local state and takes the entity's default.
                container.db.configDao().upsert(
                    ConfigEmpresaEntity(
                        id = 1,
                        razonSocial = razon.value,
                        nit = nit.value,
                        cloudProvider = cloud.value,
                        ticketAnchoMm = ancho.value.toIntOrNull() ?: 58,
                        printerTipo = printerTipo.value,
                        printerId = printerId.value
                    )
                )
                msg.value = "Guardado: ${printerTipo.value} ${printerId.value}"
            }
            },
            modifier = appMod.fillMaxWidth()
        ) { Text("Guardar configuración") }
        Button(onClick = {
            scope.launch {
                container.db.configDao().upsert(
                    ConfigEmpresaEntity(
                        razonSocial = razon.value,
                        nit = nit.value,
                        cloudProvider = cloud.value,
                        ticketAnchoMm = ancho.value.toIntOrNull() ?: 58,
                        printerTipo = printerTipo.value,
                        printerId = printerId.value
                    )
                )
                msg.value = "Guardado y lista actualizada"
            }
        }, modifier = appMod.fillMaxWidth()) { Text("Guardar y refrescar") }
        msg.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        Text("Usuarios demo: admin@demo.example / ADMIN_PASSWORD · ventas@demo.example / VENTAS_PASSWORD", style = MaterialTheme.typography.labelSmall)
    }
}

/*
 * Shows credit and debit notes, lets the user create a credit note for a sale, and holds the
 * handlers behind company and printer settings. Each handler first writes one or more
 * `MutableState<String>` holders through small getter and setter pairs. It then launches a
 * coroutine that calls `persist`. `persist` reads every state through its default arguments,
 * updates the company row, and hands a JSON printer config to `container.printer`. The Bluetooth
 * and USB handlers then reload the device list through `refreshDevices`. Handlers that set a value
 * must write the state before launching, because `persist` reads the states only when the
 * coroutine runs.
 */
package online.lantedor.minipos.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import online.lantedor.minipos.data.AppContainer
import online.lantedor.minipos.ui.appMod
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.runtime.MutableState
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

// Credit and debit notes screen: lists the notes and offers fields and a button
// to create a new note for a sale.
@Composable
fun NotasScreen(container: AppContainer) {
    // `collectAsState` starts from an empty list, so the list is blank until the notes flow emits
    // its first value.
    val notas by container.notas.observe().collectAsState(initial = emptyList())
    var ventaId by remember { mutableStateOf("") }
    var motivo by remember { mutableStateOf("Devolución") }
    // Null means no message line is drawn; after a failed attempt this holds the exception
    // message.
    var msg by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    Column(appMod.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Notas crédito/débito", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        OutlinedTextField(ventaId, { ventaId = it }, label = { Text("ID venta") }, modifier = appMod.fillMaxWidth())
        OutlinedTextField(motivo, { motivo = it }, label = { Text("Motivo") }, modifier = appMod.fillMaxWidth())
        Button(onClick = {
            scope.launch {
                // Any failure ends up in `msg`. A blank or non-numeric id makes `toLong` throw
                // `NumberFormatException`, and a sale with no items makes `first()` throw
                // `NoSuchElementException`.
                try {
                    // Nota crédito sobre la línea de la venta: su producto, cantidad y valor.
                    val id = ventaId.trim().toLong()
                    // Product, quantity and value all come from the first item that `itemsOf`
                    // returns.
                    val linea = container.db.ventaDao().itemsOf(id).first()
                    // The success message is set only after `crearNotaCredito` returns, so an
                    // exception from it shows its own message instead.
                    container.notas.crearNotaCredito(
                        ventaId = id,
                        motivo = motivo,
                        productoId = linea.productoId,
                        cantidad = linea.cantidad,
                        valor = linea.total
                    ); msg = "Nota generada"
                } catch (e: Exception) {
                    // `e.message` can itself be null, in which case the message line disappears
                    // instead of showing an error.
                    msg = e.message
                }
            }
        }) { Text("Generar nota") }
        msg?.let { Text(it) }
        // Notes are keyed by `id`, so ids must be unique within the list; LazyColumn rejects
        // duplicate keys.
        LazyColumn { items(notas, key = { it.id }) { n -> Text("${n.tipo} | ${n.total} | ${n.motivo}") } }
    }
}

/**
 * These get and set pairs only read or write `.value`. Writing a state that a composable reads
 * makes Compose recompose it.
 */
private fun getRazon(razonState: MutableState<String>): String {
    return razonState.value
}

private fun setRazon(razonState: MutableState<String>, razon: String) {
    razonState.value = razon
}

private fun getNit(nitState: MutableState<String>): String {
    return nitState.value
}

private fun setNit(nitState: MutableState<String>, nit: String) {
    nitState.value = nit
}

private fun getCloud(cloudState: MutableState<String>): String {
    return cloudState.value
}

private fun setCloud(cloudState: MutableState<String>, cloud: String) {
    cloudState.value = cloud
}

private fun getAncho(anchoState: MutableState<String>): String {
    return anchoState.value
}

private fun setAncho(anchoState: MutableState<String>, ancho: String) {
    anchoState.value = ancho
}

private fun getPrinterTipo(printerTipoState: MutableState<String>): String {
    return printerTipoState.value
}

private fun setPrinterTipo(printerTipoState: MutableState<String>, printerTipo: String) {
    printerTipoState.value = printerTipo
}

private fun getPrinterId(printerIdState: MutableState<String>): String {
    return printerIdState.value
}

private fun setPrinterId(printerIdState: MutableState<String>, printerId: String) {
    printerIdState.value = printerId
}

private fun getPrinterNombre(printerNombreState: MutableState<String>): String {
    return printerNombreState.value
}

private fun setPrinterNombre(printerNombreState: MutableState<String>, printerNombre: String) {
    printerNombreState.value = printerNombre
}

/** Valor actual de un estado de texto. */
fun stateValue(state: MutableState<String>): String = state.value

private fun getDevices(devicesState: MutableState<String>): String {
    return devicesState.value
}

private fun setDevices(devicesState: MutableState<String>, devices: String) {
    devicesState.value = devices
}

private fun getMsg(msgState: MutableState<String>): String {
    return msgState.value
}

/**
 * Unlike its private neighbours this setter is public, so code elsewhere can post status text into
 * the same message state.
 */
fun setMessage(msgState: MutableState<String>, msg: String) {
    msgState.value = msg
}

private fun getLoaded(loadedState: MutableState<Boolean>): Boolean {
    return loadedState.value
}

private fun setLoaded(loadedState: MutableState<Boolean>, loaded: Boolean) {
    loadedState.value = loaded
}

/**
 * `listar()` returns the devices as one string, which replaces the previous contents of `devices`.
 * As a suspend function it must be called from a coroutine, as every handler here does.
 */
suspend fun refreshDevices(container: AppContainer, devices: MutableState<String>) {
    setDevices(devices, container.printer.listar())
}

/**
 * On Android 12 (API 31) and above, Bluetooth connect and scan are runtime permissions. Below that
 * level the function does nothing.
 */
private fun requestBtIfNeeded(ctx: Context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // Requesting permissions needs an Activity, so a non-Activity context returns silently and
        // requests nothing.
        val activity = ctx as? Activity ?: return
        val permissions = arrayOf(
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN
        )
        // A result other than PERMISSION_GRANTED marks the permission as missing. Only those
        // missing permissions are requested.
        val missing = permissions.filter { p ->
            ContextCompat.checkSelfPermission(
                ctx,
                p
            ) != PackageManager.PERMISSION_GRANTED
        }
        // `requestPermissions` returns at once, and the user's answer arrives later through the
        // activity's result callback, which is not handled here.
        if (missing.isNotEmpty()) ActivityCompat.requestPermissions(
            activity,
            missing.toTypedArray(),
            21
        )
    }
}

// Stores company and printer settings and hands the printer config to the bridge; false when no company row exists.
suspend fun persist(
    container: AppContainer,
    printerTipoState: MutableState<String>,
    printerIdState: MutableState<String>,
    anchoState: MutableState<String>,
    cloudState: MutableState<String>,
    razonState: MutableState<String>,
    nitState: MutableState<String>,
    tipo: String = getPrinterTipo(printerTipoState),
    printerId: String = getPrinterId(printerIdState),
    ancho: String = getAncho(anchoState),
    cloud: String = getCloud(cloudState),
    razon: String = getRazon(razonState),
    nit: String = getNit(nitState)
): Boolean {
    // The `?:` returns false before anything is written, so without a company row neither the
    // database nor the printer bridge is touched. Any `ancho` other than exactly "80" is stored as
    // 58: "80" gives 80, while "58", "72" or "80 " give 58.
    val empresa = (container.db.configDao().getEmpresa() ?: return false)
        .copy(
            razonSocial = razon,
            nit = nit,
            cloudProvider = cloud,
            ticketAnchoMm = if (ancho == "80") 80 else 58,
            printerTipo = tipo,
            printerId = printerId
        )
    // The row is written before the bridge is called, so if `upsertEmpresa` throws,
    // `guardarConfig` is not called.
    container.db.configDao().upsertEmpresa(empresa)
    // `anchoMm` comes from the normalized `empresa.ticketAnchoMm`, not the raw string. With tipo
    // "usb", id "A1" and ancho "80" the config reads {"tipo":"usb","id":"A1","anchoMm":80}.
    container.printer.guardarConfig(
        JSONObject().put("tipo", tipo).put("id", printerId).put("anchoMm", empresa.ticketAnchoMm).toString()
    )
    return true
}

private fun onGoogleDriveSelected(
    scope: CoroutineScope,
    cloud: MutableState<String>,
    container: AppContainer,
    printerTipo: MutableState<String>,
    printerId: MutableState<String>,
    ancho: MutableState<String>,
    razon: MutableState<String>,
    nit: MutableState<String>
) {
    setCloud(cloud, "GOOGLE_DRIVE")
    // The default arguments of persist read the states when it is called inside the
    // coroutine. So the setter above must run before launch for the new value to be saved.
    scope.launch {
        persist(container, printerTipo, printerId, ancho, cloud, razon, nit)
    }
}

private fun onOneDriveSelected(
    scope: CoroutineScope,
    cloud: MutableState<String>,
    container: AppContainer,
    printerTipo: MutableState<String>,
    printerId: MutableState<String>,
    ancho: MutableState<String>,
    razon: MutableState<String>,
    nit: MutableState<String>
) {
    // As with Google Drive, the cloud state is set before launch so that `persist` picks it up
    // through its default argument.
    setCloud(cloud, "ONEDRIVE")
    scope.launch {
        persist(container, printerTipo, printerId, ancho, cloud, razon, nit)
    }
}

private fun onBluetoothSelected(
    scope: CoroutineScope,
    printerTipo: MutableState<String>,
    container: AppContainer,
    printerId: MutableState<String>,
    ancho: MutableState<String>,
    cloud: MutableState<String>,
    razon: MutableState<String>,
    nit: MutableState<String>,
    devices: MutableState<String>
) {
    // The type is set before launch so that `persist` stores "bluetooth" through its default
    // `tipo` argument.
    setPrinterTipo(printerTipo, "bluetooth")
    scope.launch {
        persist(
            container,
            printerTipo,
            printerId,
            ancho,
            cloud,
            razon,
            nit
        )
        // This runs after persist, so listar is called only once the new printer type has
        // gone through guardarConfig.
        refreshDevices(container, devices)
    }
}

private fun onUsbSelected(
    scope: CoroutineScope,
    printerTipo: MutableState<String>,
    container: AppContainer,
    printerId: MutableState<String>,
    ancho: MutableState<String>,
    cloud: MutableState<String>,
    razon: MutableState<String>,
    nit: MutableState<String>,
    devices: MutableState<String>
) {
    // The type state is written before launch so that `persist` saves "usb"; the devices are
    // listed only after `persist` returns.
    setPrinterTipo(printerTipo, "usb")
    scope.launch {
        persist(container, printerTipo, printerId, ancho, cloud, razon, nit)
        refreshDevices(container, devices)
    }
}

private fun on58Selected(
    scope: CoroutineScope,
    ancho: MutableState<String>,
    container: AppContainer,
    printerTipo: MutableState<String>,
    printerId: MutableState<String>,
    cloud: MutableState<String>,
    razon: MutableState<String>,
    nit: MutableState<String>
) {
    // The string "58" falls into the non-"80" branch of `persist` and is stored as 58.
    setAncho(ancho, "58")
    scope.launch {
        persist(container, printerTipo, printerId, ancho, cloud, razon, nit)
    }
}

private fun on80Selected(
    scope: CoroutineScope,
    ancho: MutableState<String>,
    container: AppContainer,
    printerTipo: MutableState<String>,
    printerId: MutableState<String>,
    cloud: MutableState<String>,
    razon: MutableState<String>,
    nit: MutableState<String>
) {
    // Only the exact string "80" makes `persist` store an 80 mm ticket width.
    setAncho(ancho, "80")
    scope.launch {
        persist(container, printerTipo, printerId, ancho, cloud, razon, nit)
    }
}

private fun onScanBluetooth(
    scope: CoroutineScope,
    ctx: Context,
    container: AppContainer,
    devices: MutableState<String>
) {
    // The permission request does not wait for the user, so the listing below can run before any
    // permission is granted.
    requestBtIfNeeded(ctx)
    scope.launch {
        refreshDevices(container, devices)
    }
}

private fun onClearPrinter(
    scope: CoroutineScope,
    printerId: MutableState<String>,
    printerNombre: MutableState<String>,
    container: AppContainer,
    printerTipo: MutableState<String>,
    ancho: MutableState<String>,
    cloud: MutableState<String>,
    razon: MutableState<String>,
    nit: MutableState<String>
) {
    // Both id and name are cleared on screen, but `persist` takes no name parameter, so only the
    // id reaches the company row and the printer config.
    setPrinterId(printerId, "")
    setPrinterNombre(printerNombre, "")
    scope.launch {
        persist(container, printerTipo, printerId, ancho, cloud, razon, nit)
    }
}

private fun onPrinterPicked(
    id: String,
    nombre: String,
    scope: CoroutineScope,
    printerId: MutableState<String>,
    printerNombre: MutableState<String>,
    container: AppContainer,
    printerTipo: MutableState<String>,
    ancho: MutableState<String>,
    cloud: MutableState<String>,
    razon: MutableState<String>,
    nit: MutableState<String>,
    msg: MutableState<String>
) {
    // `printerId = id` in the call below overrides the default argument. The stored id is
    // therefore the picked one even without reading the state again.
    setPrinterId(printerId, id)
    setPrinterNombre(printerNombre, nombre)
    scope.launch {
        // The message is set only when `persist` returns true. With no company row the previous
        // message stays unchanged.
        if (persist(
                container,
                printerTipo,
                printerId,
                ancho,
                cloud,
                razon,
                nit,
                printerId = id
            )
        ) setMessage(msg, nombre)
    }
}

private fun onTestPrint(
    scope: CoroutineScope,
    container: AppContainer,
    printerTipo: MutableState<String>,
    printerId: MutableState<String>,
    ancho: MutableState<String>,
    cloud: MutableState<String>,
    razon: MutableState<String>,
    nit: MutableState<String>,
    msg: MutableState<String>
) {
    scope.launch {
        // True from `persist` shows "OK" and false shows "Error". An exception thrown inside
        // `persist` is not caught here and goes to the coroutine scope.
        setMessage(msg, if (persist(container, printerTipo, printerId, ancho, cloud, razon, nit)) "OK" else "Error")
    }
}

private fun onSave(
    scope: CoroutineScope,
    container: AppContainer,
    printerTipo: MutableState<String>,
    printerId: MutableState<String>,
    ancho: MutableState<String>,
    cloud: MutableState<String>,
    razon: MutableState<String>,
    nit: MutableState<String>,
    msg: MutableState<String>
) {
    scope.launch {
        // Same result mapping as the test-print handler: "Error" means no company row was found,
        // and exceptions are not caught here.
        setMessage(msg, if (persist(container, printerTipo, printerId, ancho, cloud, razon, nit)) "OK" else "Error")
    }
}

/**
 * Each of these private composables only calls its screen with the same container and adds no
 * state or layout.
 */
@Composable
private fun comprasScreenScope(container: AppContainer) {
    ComprasScreen(container)
}

@Composable
private fun notasScreenScope(container: AppContainer) {
    NotasScreen(container)
}

@Composable
private fun cxpScreenScope(container: AppContainer) {
    CxpScreen(container)
}

@Composable
private fun dianScreenScope(container: AppContainer) {
    DianScreen(container)
}

@Composable
private fun arqueoScreenScope(container: AppContainer) {
    ArqueoScreen(container)
}

@Composable
private fun settingsScreenScope(container: AppContainer) {
    SettingsScreen(container)
}

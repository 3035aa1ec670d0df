/*
 * Compose screens for a store's back office: purchase entry, pending payables, the electronic
 * invoice queue, the daily cash close and business settings. Each screen gets the AppContainer and
 * observes a Flow from it with collectAsState, so its list redraws whenever stored data changes.
 * Writes start from taps inside a coroutine scope tied to the composition, and their outcome
 * reaches the user through a msg state shown under the buttons. SettingsScreen keeps its form in
 * MutableState holders and loads the stored company configuration once on entry. It then writes
 * the whole configuration row back on every chip tap or button press, so each write also saves the
 * current values of every other field.
 */
package online.lantedor.minipos.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import java.text.NumberFormat
import java.util.Locale
import online.lantedor.minipos.data.AppContainer
import online.lantedor.minipos.data.entities.ProductoEntity
import online.lantedor.minipos.data.entities.TerceroEntity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import online.lantedor.minipos.data.entities.CompraEntity
import online.lantedor.minipos.data.entities.CxpEntity
import online.lantedor.minipos.ui.appMod
import java.util.Date
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import online.lantedor.minipos.data.entities.ConfigEmpresaEntity
import online.lantedor.minipos.domain.ComprasUseCase.LineaCompra
import androidx.compose.material3.ListItem

// Purchases screen: lists entries, lets the user pick a product and a supplier,
// and enter quantity, cost and payment form.
@Composable
fun ComprasScreen(container: AppContainer) {
  // The list starts empty and refills on every emission of the flow, so a purchase registered
  // below appears without a manual reload.
  val compras by container.compras.observe().collectAsState(initial = emptyList())
  // Products and suppliers are loaded once by the LaunchedEffect below and are not observed, so
  // new entries appear only when the screen is composed again.
  var productos by remember { mutableStateOf<List<ProductoEntity>>(emptyList()) }
  var proveedores by remember { mutableStateOf<List<TerceroEntity>>(emptyList()) }
  var productoId by remember { mutableStateOf<Long?>(null) }
  var proveedorId by remember { mutableStateOf<Long?>(null) }
  // Quantity and cost stay as raw text and are parsed only on save; "1" is the default quantity.
  var cantidad by remember { mutableStateOf("1") }
  // Cost is filled with the product's costoPromedio only when a product chip is tapped. Before
  // that it is empty, so saving with the preselected product fails to parse and that parse error
  // becomes the message.
  var costo by remember { mutableStateOf("") }
  // Only "CONTADO" or "CREDITO" are ever set, and the value is passed to registrar
  // unchanged.
  var forma by remember { mutableStateOf("CONTADO") }
  var msg by remember { mutableStateOf<String?>(null) }
  val scope = rememberCoroutineScope()
  val money = remember { NumberFormat.getCurrencyInstance(Locale("es", "CO")) }

  // Keyed on Unit, so it runs once each time the screen enters composition. It preselects the
  // first product and the first supplier, and leaves either id null when its list is empty.
  LaunchedEffect(Unit) {
    productos = container.catalog.buscarProducto("")
    proveedores = container.catalog.proveedores()
    productoId = productos.firstOrNull()?.id
    proveedorId = proveedores.firstOrNull()?.id
  }

  Column(
    modifier = appMod.fillMaxSize().padding(12.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp)
  ) {
    Text(text = "Compras / entradas PEPS", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
    // Looks up the selected supplier's name in the loaded list and shows "-" while nothing
    // matches, for example before loading finishes.
    Text(text = "Proveedor: ${proveedores.firstOrNull { it.id == proveedorId }?.razonSocial ?: "-"}")
    proveedores.forEach { prov ->
      FilterChip(
        selected = proveedorId == prov.id,
        onClick = { proveedorId = prov.id },
        label = { Text(prov.razonSocial) }
      )
    }
    Text(text = "Producto: ${productos.firstOrNull { it.id == productoId }?.nombre ?: "-"}")
    // Only the first 8 products get a chip. The preselected first product is always among them,
    // but a product past the eighth cannot be picked here.
    productos.take(8).forEach { prod ->
      FilterChip(
        selected = productoId == prod.id,
        onClick = {
          productoId = prod.id
          costo = prod.costoPromedio.toString()
        },
        label = { Text(prod.nombre) }
      )
    }
    OutlinedTextField(value = cantidad, onValueChange = { cantidad = it }, modifier = appMod.fillMaxWidth(), label = { Text("Cantidad") })
    OutlinedTextField(value = costo, onValueChange = { costo = it }, modifier = appMod.fillMaxWidth(), label = { Text("Costo") })
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
      FilterChip(selected = forma == "CONTADO", onClick = { forma = "CONTADO" }, label = { Text("Contado") })
      FilterChip(selected = forma == "CREDITO", onClick = { forma = "CREDITO" }, label = { Text("Credito") })
    }
    Button(onClick = {
      scope.launch {
        // Every failure lands in msg: a missing product or supplier, a quantity or cost that is not
        // a number, or an error from registrar. If the exception has no message, msg becomes null
        // and nothing is shown.
        msg = runCatching {
          val pid = requireNotNull(productoId)
          val prov = requireNotNull(proveedorId)
          val qty = cantidad.toDouble()
          val cost = costo.toDouble()
          // The IVA rate comes from the loaded product. first cannot fail here, because pid only
          // ever comes from this same list.
          val item = LineaCompra(pid, qty, cost, productos.first { it.id == pid }.impuestoIva)
          // Registers a purchase with a single line, and the returned id is shown in the success
          // text.
          val id = container.compras.registrar(prov, listOf(item), forma)
          "Compra #$id registrada"
        }.getOrElse { it.message }
      }
    }) { Text("Registrar compra") }
    msg?.let { Text(it) }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
      // Keying cards by id keeps each card's identity across emissions, so ids must be unique
      // within the list.
      items(compras, key = { it.id }) { c ->
        Card(modifier = Modifier.fillMaxWidth()) {
          Column(modifier = Modifier.padding(10.dp)) {
            // Uses the es-CO currency format, so totals show with Colombian peso symbol and
            // separators.
            Text("#${c.id} total ${money.format(c.total)}", fontWeight = FontWeight.Bold)
            Text("forma ${c.formaPago}")
          }
        }
      }
    }
  }
}

// State accessors used by ComprasScreen
private fun comprasValue(compras: State<List<CompraEntity>>): List<CompraEntity> = compras.value
/**
 * Thin getters and setters over MutableState holders, so the suspend save path below can read and
 * write the same state objects a screen would hold.
 */
private fun productosValue(productos: MutableState<List<ProductoEntity>>): List<ProductoEntity> = productos.value
private fun setProductos(productos: MutableState<List<ProductoEntity>>, list: List<ProductoEntity>) { productos.value = list }
private fun proveedoresValue(proveedores: MutableState<List<TerceroEntity>>): List<TerceroEntity> = proveedores.value
private fun setProveedores(proveedores: MutableState<List<TerceroEntity>>, list: List<TerceroEntity>) { proveedores.value = list }
private fun productoIdValue(productoId: MutableState<Long?>): Long? = productoId.value
private fun setProductoId(productoId: MutableState<Long?>, id: Long?) { productoId.value = id }
private fun proveedorIdValue(proveedorId: MutableState<Long?>): Long? = proveedorId.value
private fun setProveedorId(proveedorId: MutableState<Long?>, id: Long?) { proveedorId.value = id }
private fun cantidadValue(cantidad: MutableState<String>): String = cantidad.value
private fun setCantidad(cantidad: MutableState<String>, text: String) { cantidad.value = text }
private fun costoValue(costo: MutableState<String>): String = costo.value
private fun setCosto(costo: MutableState<String>, text: String) { costo.value = text }
private fun formaValue(forma: MutableState<String>): String = forma.value
private fun setForma(forma: MutableState<String>, text: String) { forma.value = text }
private fun msgValue(msg: MutableState<String>): String = msg.value
private fun setMsg(msg: MutableState<String>, text: String) { msg.value = text }

/** Guardado de la compra (click). */
// Used by ComprasScreen
private fun onComprasSave(
    scope: CoroutineScope,
    container: AppContainer,
    productoId: MutableState<Long?>,
    proveedorId: MutableState<Long?>,
    cantidad: MutableState<String>,
    costo: MutableState<String>,
    forma: MutableState<String>,
    msg: MutableState<String>
) {
    // Returns at once; the outcome is written to msg only when saveCompra finishes in the launched
    // coroutine.
    scope.launch { saveCompra(container, productoId, proveedorId, cantidad, costo, forma, msg) }
}

/** Registra la compra con los valores de los estados y deja el resultado en msg. */
private suspend fun saveCompra(
    container: AppContainer,
    productoId: MutableState<Long?>,
    proveedorId: MutableState<Long?>,
    cantidad: MutableState<String>,
    costo: MutableState<String>,
    forma: MutableState<String>,
    msg: MutableState<String>
) {
    // Any failure is caught and turned into text. An exception without a message writes "Error",
    // so msg always gets a value after a save attempt.
    setMsg(msg, runCatching {
        val pid = requireNotNull(productoIdValue(productoId))
        // The IVA rate is read from the database by id, not from a loaded list. A product that is
        // not found is registered with 0.0 IVA instead of failing.
        val iva = container.db.productoDao().findById(pid)?.impuestoIva ?: 0.0
        val linea = LineaCompra(pid, cantidadValue(cantidad).toDouble(), costoValue(costo).toDouble(), iva)
        // The supplier id is checked only after the product lookup and both parses, so a missing
        // supplier fails after the database read.
        val id = container.compras.registrar(requireNotNull(proveedorIdValue(proveedorId)), listOf(linea), formaValue(forma))
        "Compra #$id registrada"
    }.getOrElse { it.message ?: "Error" })
}

/** Fila de lista con tres textos. */
@Composable
fun AppListItem(overlineText: String, headlineText: String, supportingText: String) {
    // A Material3 row with the overline above the headline and the supporting text below it.
    ListItem(
        headlineContent = { Text(headlineText) },
        overlineContent = { Text(overlineText) },
        supportingContent = { Text(supportingText) }
    )
}
/**
 * Lists the pending payables; each one can be settled for its full balance with one tap.
 */
@Composable
fun CxpScreen(container: AppContainer) {
    // Because pendientes is observed, a payable that stops being emitted after pagar drops out of
    // the list on its own.
    val cxps by container.cxp.pendientes().collectAsState(initial = emptyList())
    val scope = rememberCoroutineScope()
    val money = remember { NumberFormat.getCurrencyInstance(Locale("es", "CO")) }
    // The pattern dd/MM/yyyy gives two-digit day and month and a four-digit year, formatted with
    // the es-CO locale.
    val df = remember { SimpleDateFormat("dd/MM/yyyy", Locale("es", "CO")) }

    Column(appMod.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("Cuentas por pagar", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(cxps, key = { it.id }) { c ->
                val vence = c.vencimiento?.let { df.format(it) } ?: ""
                CxpItem(c, money, vence, onPay = {
                    scope.launch { container.cxp.pagar(c.id, c.saldo) }
                })
            }
        }
    }
}

/**
 * Card for one payable: the purchase number, the balance, an optional due date and the pay button.
 */
@Composable
private fun CxpItem(
    c: CxpEntity,
    money: NumberFormat,
    vence: String,
    onPay: () -> Unit
) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            // Shows the id of the source purchase, not the payable's own id.
            Text("Nro: ${c.compraId}", style = MaterialTheme.typography.titleMedium)
            Text("Valor: ${money.format(c.saldo)}", style = MaterialTheme.typography.bodyMedium)
            if (vence.isNotBlank()) Text("Vence: $vence", style = MaterialTheme.typography.labelMedium)
            Button(onClick = { onPay() }) { Text("Marcar pagada") }
        }
    }
}

// DIAN screen: shows the electronic invoicing title, an action button,
// an optional message, and a lazily drawn list of artefactos.
@Composable
fun DianScreen(container: AppContainer) {
    // Artefactos are observed, so entries stored by procesarCola appear here without a reload.
    val arts by container.dian.observeArtefactos().collectAsState(initial = emptyList())
    var msg by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val df = remember { SimpleDateFormat("dd/MM HH:mm", Locale("es", "CO")) }
    Column(appMod.fillMaxSize().padding(12.dp)) {
        Text("Facturación electrónica DIAN", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Button(onClick = {
            scope.launch {
                // Shows the value returned by procesarCola after the label "Aceptados". On an
                // exception it shows the exception message followed by a note that sending will be
                // retried when the network returns. This screen itself schedules no retry.
                msg = runCatching { "Aceptados: ${container.dian.procesarCola()}" }
                    .getOrElse { "${it.message} (se reintentará al volver la red)" }
            }
        }) { Text("Emitir pendientes") }
        msg?.let { Text(it) }
        LazyColumn(appMod.padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            items(arts, key = { it.id }) {
                AppListItem(
                    overlineText = "Emitido ${df.format(Date(it.fecha))}",
                    headlineText = "#${it.numero} → ventaId=${it.ventaId}",
                    supportingText = it.estadoDian,
                )
            }
        }
    }
}

/**
 * Daily cash count (arqueo) screen: a button that closes the day in a coroutine
 * and a list of the stored arqueo records, formatted as Colombian pesos.
 */
@Composable
fun ArqueoScreen(container: AppContainer) {
    // Stored cash-close records, observed so a new close appears as soon as it is saved.
    val lista by container.arqueo.observe().collectAsState(initial = emptyList())
    var msg by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val fmt = remember { NumberFormat.getCurrencyInstance(Locale("es", "CO")) }
    Column(appMod.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Arqueo diario", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text("Al cerrar se suben los XML FE del día a Drive u OneDrive (carpeta MiniFE/fecha).")
        Button(onClick = {
            scope.launch {
                // cerrarCaja gets the screen's currency formatter, and the text it returns is
                // shown after "Arqueo: ".
                msg = "Arqueo: ${container.arqueo.cerrarCaja(fmt)}"
            }
        }) { Text("Hacer arqueo general") }
        msg?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            items(lista, key = { it.id }) { a ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Text(
                                "Contado ${fmt.format(a.totalContado)} · Crédito ${fmt.format(a.totalCredito)}",
                                fontWeight = FontWeight.SemiBold
                            )
                            // cerradoAt is epoch milliseconds. Instant.toString gives ISO-8601 in
                            // UTC, and take(16) keeps the yyyy-MM-ddTHH:mm part, dropping seconds
                            // and the trailing Z. The time shown is therefore UTC, not device
                            // local time.
                            Text(java.time.Instant.ofEpochMilli(a.cerradoAt).toString().take(16))
                        }
                        Text("Día ${a.fechaDia} · Total: ${fmt.format(a.totalVentas)}")
                        // Number of XML documents uploaded out of the day's total, followed by the
                        // cloud provider used.
                        Text("XML ${a.docsSubidos}/${a.cantidadDocs} · ${a.cloudProvider}")
                        // Null notas add no row.
                        a.notas?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    }
                }
            }
        }
    }
}

// Settings screen: company data, cloud backup provider, thermal printer type,
// ticket width and the list of available printers.
@Composable
fun SettingsScreen(container: AppContainer) {
    // Form state lives in MutableState holders read through .value. Their defaults hold until the
    // stored configuration, if any, overwrites them on load.
    val razon = remember { mutableStateOf("") }
    val nit = remember { mutableStateOf("") }
    val cloud = remember { mutableStateOf("GOOGLE_DRIVE") }
    val ancho = remember { mutableStateOf("58") }
    val printerTipo = remember { mutableStateOf("bluetooth") }
    val printerId = remember { mutableStateOf("") }
    val printerNombre = remember { mutableStateOf("") }
    // devices holds the JSON text returned by printer.listar(). "[]" is not a JSON object, so
    // parsing it below throws and gives an empty list until the first refresh.
    val devices = remember { mutableStateOf("[]") }
    val msg = remember { mutableStateOf("") }
    // Stays false until the first load and device refresh finish, so the no-printer warning does
    // not flash on entry.
    val loaded = remember { mutableStateOf(false) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Asks for the Bluetooth connect permission on Android 12+ when it is missing.
    fun requestBtIfNeeded(ctx: Context) {
        // Below API 31 no runtime check is made. The request is raised only when the context is an
        // Activity, and its result is not awaited, so a device refresh right after may still run
        // without the permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
        ) {
            (ctx as? Activity)?.let {
                // Request code 1; no result callback for it is handled in this file.
                ActivityCompat.requestPermissions(it, arrayOf(Manifest.permission.BLUETOOTH_CONNECT), 1)
            }
        }
    }

    // Stores the available printers as a JSON object keyed by printer type ("bluetooth", "usb").
    suspend fun refreshDevices() {
        devices.value = container.printer.listar()
    }

    LaunchedEffect(Unit) {
        // When no configuration row exists, getEmpresa gives null and every field keeps its
        // default.
        container.db.configDao().getEmpresa()?.let { c ->
            razon.value = c.razonSocial
            nit.value = c.nit
            cloud.value = c.cloudProvider
            // The stored width becomes text, for example 80 becomes "80", so the 80mm chip shows
            // as selected.
            ancho.value = c.ticketAnchoMm.toString()
            printerTipo.value = c.printerTipo
            printerId.value = c.printerId
        }
        // Order matters: ask for the permission, then read the device list, and only then set
        // loaded, so the warning is judged against a real list.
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
            // Every chip saves the full configuration: the stored row, or a new entity when none
            // exists, copied with all on-screen values. Switching provider therefore also saves
            // unsaved edits to the business name and NIT.
            FilterChip(cloud.value == "GOOGLE_DRIVE", {
                cloud.value = "GOOGLE_DRIVE"
                scope.launch {
                    val cur = container.db.configDao().getEmpresa() ?: ConfigEmpresaEntity(cloudProvider = "GOOGLE_DRIVE")
                    container.db.configDao().upsertEmpresa(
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
                    container.db.configDao().upsertEmpresa(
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
            // Switching printer type clears the saved printer id, since that id was picked from
            // the other type's list. After saving, the list is refreshed so it shows devices of
            // the new type.
            FilterChip(printerTipo.value == "bluetooth", {
                printerTipo.value = "bluetooth"
                printerId.value = ""
                scope.launch {
                    val cur = container.db.configDao().getEmpresa() ?: ConfigEmpresaEntity()
                    container.db.configDao().upsertEmpresa(
                        cur.copy(
                            printerTipo = "bluetooth",
                            printerId = "",
                            ticketAnchoMm = if (ancho.value == "80") 80 else 58,
                            cloudProvider = cloud.value,
                            razonSocial = razon.value,
                            nit = nit.value
                        )
                    )
                    refreshDevices()
                }
            }, label = { Text("Bluetooth") })
            FilterChip(printerTipo.value == "usb", {
                printerTipo.value = "usb"
                printerId.value = ""
                scope.launch {
                    val cur = container.db.configDao().getEmpresa() ?: ConfigEmpresaEntity()
                    container.db.configDao().upsertEmpresa(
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
            // The width chips store exactly 58 or 80 and leave the printer selection untouched.
            FilterChip(ancho.value == "58", {
                ancho.value = "58"
                scope.launch {
                    val cur = container.db.configDao().getEmpresa() ?: ConfigEmpresaEntity()
                    container.db.configDao().upsertEmpresa(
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
                    container.db.configDao().upsertEmpresa(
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
        // Shows "(ninguna)" whenever the id is blank, even if a printer name is still held.
        Text(
            "Impresora guardada: " + if (printerId.value.isBlank()) "(ninguna)" else "${printerTipo.value} · ${printerId.value}",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelLarge
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { requestBtIfNeeded(context); scope.launch { refreshDevices() } }) { Text("Actualizar lista") }
            // Builds a new entity with id 1 instead of copying the stored row, so any column not
            // listed takes the constructor default. The printer is cleared in the database first
            // and in the on-screen state after.
            Button(onClick = {
                scope.launch {
                    container.db.configDao().upsertEmpresa(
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
                    printerId.value = ""
                    printerNombre.value = ""
                }
            }) { Text("Borrar impresora") }
        }

        // Local value type used only to render the device chips.
        data class Dev(val id: String, val nombre: String)
        // Printers of the selected type; an unreadable device list gives an empty list.
        val listJson = remember(devices.value, printerTipo.value) {
            try {
                val root = org.json.JSONObject(devices.value)
                val key = printerTipo.value
                val arr = root.optJSONArray(key) ?: org.json.JSONArray()
                (0 until arr.length()).map { i -> arr.getJSONObject(i) }
            } catch (e: Exception) {
                emptyList()
            }
        }
        // optString gives "" for a missing field, so a device without an id gets id "" and shows
        // as selected while no printer is saved.
        val devList = listJson.map { Dev(it.optString("id"), it.optString("nombre")) }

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

        // A tap updates the state first, so the chip looks selected at once. msg shows "Tocado"
        // immediately and "Guardada" once the database write finishes.
        devList.forEach { d ->
            FilterChip(
                printerId.value == d.id,
                {
                    printerId.value = d.id
                    printerNombre.value = d.nombre
                    msg.value = "Tocado: ${d.nombre}"
                    scope.launch {
                        // The width here goes through toIntOrNull, so any integer text is kept and
                        // only non-numeric text falls back to 58, unlike the chips above that
                        // accept only 58 or 80.
                        val cur = container.db.configDao().getEmpresa() ?: ConfigEmpresaEntity()
                        container.db.configDao().upsertEmpresa(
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
                // Writes row id 1 from the form values. printerNombre is not passed, so the
                // constructor default is stored instead of the selected printer's name.
                container.db.configDao().upsertEmpresa(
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
                // Writes the same fields as the button above but gives no id, so the row it writes
                // depends on the entity's default id.
                container.db.configDao().upsertEmpresa(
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
        // Passes the state holders themselves, not their values, so the test print reads the
        // current settings and can write its result to msg.
        Button(onClick = {
            scope.launch { printTestAction(container, printerTipo, printerId, ancho, cloud, razon, nit, msg) }
        }, modifier = appMod.fillMaxWidth()) { Text("Imprimir prueba") }
        // msg is a non-null String, so this Text is always composed and stays empty until a
        // message is set.
        msg.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        Text("Usuarios demo: admin@demo.example / ADMIN_PASSWORD · ventas@demo.example / VENTAS_PASSWORD", style = MaterialTheme.typography.labelSmall)
    }
}

/*
 * Compose screens for listing sales, products and third parties, plus forms that create products
 * and third parties. Each screen collects a flow from the container into state that starts as an
 * empty list, then shows the rows in a LazyColumn keyed by id. Writes run as suspend calls
 * launched in the screen's coroutine scope. The lists never change locally and refresh only when
 * the observed flows emit. Currency and date formatters are remembered once per screen and passed
 * down to the item composables.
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import online.lantedor.minipos.data.AppContainer
import online.lantedor.minipos.data.entities.CapaInventarioEntity
import online.lantedor.minipos.data.entities.ProductoEntity
import online.lantedor.minipos.data.entities.TerceroEntity
import online.lantedor.minipos.data.entities.VentaEntity
import online.lantedor.minipos.ui.appMod
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale

@Composable
fun VentasScreen(container: AppContainer) {
    // The empty initial value means the list shows nothing until the first emission, and each
    // later emission recomposes the list.
    val ventas by container.venta.observeVentas().collectAsState(initial = emptyList())
    // remember keeps a single formatter across recompositions instead of building one on every
    // frame.
    val money = remember { NumberFormat.getCurrencyInstance(Locale("es", "CO")) }
    // The pattern has no year or seconds, so sales from different years with the same day and time
    // print identically.
    val df = remember { SimpleDateFormat("dd/MM HH:mm", Locale("es", "CO")) }
    // The scope belongs to this composition, so anular calls still running are cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()

    Column(modifier = appMod.fillMaxSize().padding(12.dp)) {
        Text("Ventas", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keying by id lets Compose keep each card's identity when the list reorders, and
            // Compose rejects duplicate keys.
            items(ventas, key = { it.id }) { v ->
                ventaItem(v, df, scope, container, money)
            }
        }
    }
}

@Composable
fun ProductosScreen(container: AppContainer) {
    val productos by container.catalog.productos().collectAsState(initial = emptyList())
    var showForm by remember { mutableStateOf(false) }
    // The form keeps every field as raw text, and precio and stock are parsed only when the user
    // saves.
    var codigo by remember { mutableStateOf("") }
    var nombre by remember { mutableStateOf("") }
    var precio by remember { mutableStateOf("") }
    var stock by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val money = remember { NumberFormat.getCurrencyInstance(Locale("es", "CO")) }

    Column(modifier = appMod.fillMaxSize().padding(12.dp)) {
        Row(appMod.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("Productos", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            // Hiding the form keeps the typed values, because their state is declared outside the
            // if block.
            Button(onClick = { showForm = !showForm }) { Text(if (showForm) "Cerrar" else "Nuevo") }
        }
        if (showForm) {
            Card(appMod.fillMaxWidth().padding(vertical = 8.dp)) {
                Column(appMod.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(codigo, { codigo = it }, label = { Text("C칩digo") }, modifier = appMod.fillMaxWidth())
                    OutlinedTextField(nombre, { nombre = it }, label = { Text("Nombre") }, modifier = appMod.fillMaxWidth())
                    OutlinedTextField(precio, { precio = it }, label = { Text("Precio") }, modifier = appMod.fillMaxWidth())
                    OutlinedTextField(stock, { stock = it }, label = { Text("Stock inicial") }, modifier = appMod.fillMaxWidth())
                    Button(onClick = {
                        scope.launch {
                            // The raw strings go straight through, and saveProducto does all
                            // parsing and rejection.
                            saveProducto(container, codigo, nombre, precio, stock, showForm)
                        }
                    }) { Text("Guardar") }
                }
            }
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // A saved product appears here only once the productos flow emits it, not through any
            // local list update.
            items(productos, key = { it.id }) { p ->
                productoItem(p, money)
            }
        }
    }
}

@Composable
fun TercerosScreen(container: AppContainer) {
    val terceros by container.catalog.terceros().collectAsState(initial = emptyList())
    var razon by remember { mutableStateOf("") }
    var nit by remember { mutableStateOf("") }
    // The chosen string is stored verbatim in the third party's tipo and also shown in the button
    // label.
    var tipo by remember { mutableStateOf("CLIENTE") }
    val scope = rememberCoroutineScope()

    Column(modifier = appMod.fillMaxSize().padding(12.dp)) {
        Text("Terceros", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        OutlinedTextField(razon, { razon = it }, label = { Text("Raz칩n social / Nombre") }, modifier = appMod.fillMaxWidth())
        OutlinedTextField(nit, { nit = it }, label = { Text("NIT / C칠dula") }, modifier = appMod.fillMaxWidth())
        // Selects whether the new third party is a customer or a supplier
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            TextButton(onClick = { tipo = "CLIENTE" }) { Text("Cliente") }
            TextButton(onClick = { tipo = "PROVEEDOR" }) { Text("Proveedor") }
        }
        // The label follows the current selection, so after tapping Proveedor it reads "Agregar
        // PROVEEDOR".
        Button(onClick = {
            scope.launch { saveTercero(container, tipo, razon, nit) }
        }) { Text("Agregar $tipo") }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            items(terceros, key = { it.id }) { t ->
                terceroItem(t)
            }
        }
    }
}

// Tarjeta de una venta con su acción de anular.
@Composable
fun ventaItem(v: VentaEntity, df: SimpleDateFormat, scope: CoroutineScope, container: AppContainer, money: NumberFormat) {
    Card(appMod.fillMaxWidth()) {
        Column(appMod.padding(10.dp)) {
            Text("${v.numero} · ${df.format(v.fecha)}", fontWeight = FontWeight.Bold)
            Text("${money.format(v.total)} · ${v.formaPago} · ${v.estado} · DIAN ${v.estadoDian}")
            // The estado shown on this card changes only after observeVentas emits the updated
            // row.
            Button(onClick = { scope.launch { container.venta.anular(v.id) } }) { Text("Anular") }
        }
    }
}

@Composable
fun productoItem(p: ProductoEntity, money: NumberFormat) {
    Card(appMod.fillMaxWidth()) {
        Column(appMod.padding(10.dp)) {
            Text(p.nombre, fontWeight = FontWeight.Bold)
            Text("${p.codigo} · ${money.format(p.precio)} · stock ${p.stock}")
        }
    }
}

@Composable
fun terceroItem(t: TerceroEntity) {
    // This is a single text line rather than a Card, unlike the other two item composables.
    Text("${t.tipo} · ${t.razonSocial} · ${t.nit}")
}

// Crea el producto y una capa de inventario con su stock inicial, para que se pueda vender.
// Un precio o stock que no es número no guarda nada.
suspend fun saveProducto(container: AppContainer, codigo: String, nombre: String, precio: String, stock: String, showForm: Boolean) {
    val valor = precio.toDoubleOrNull() ?: return
    val cantidad = stock.toDoubleOrNull() ?: return
    // IVA is fixed at 19.0 and the average cost starts at 0.0. The returned id links the inventory
    // layer below to this product.
    val id = container.catalog.guardarProducto(
        ProductoEntity(codigo = codigo, barras = null, nombre = nombre, precio = valor, impuestoIva = 19.0,
            stock = cantidad, costoPromedio = 0.0)
    )
    // Only a positive quantity creates a layer, so stock "5" gives a capa with cantidadRestante
    // 5.0 at unit cost 0.0. Zero or negative stock saves the product with no layer.
    if (cantidad > 0) container.db.inventarioDao().insertCapa(
        CapaInventarioEntity(productoId = id, cantidadRestante = cantidad, costoUnitario = 0.0,
            fechaIngreso = System.currentTimeMillis())
    )
}

/**
 * The container's guardarTercero receives the typed values directly, and email and telefono are
 * always null.
 */
suspend fun saveTercero(container: AppContainer, tipo: String, razon: String, nit: String) {
    container.catalog.guardarTercero(TerceroEntity(tipo = tipo, razonSocial = razon, nit = nit, email = null, telefono = null))
}

package online.lantedor.minipos.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import online.lantedor.minipos.data.AppContainer
import online.lantedor.minipos.data.entities.CompraEntity
import online.lantedor.minipos.data.entities.CxpEntity
import online.lantedor.minipos.data.entities.ProductoEntity
import online.lantedor.minipos.data.entities.TerceroEntity
import online.lantedor.minipos.ui.appMod

// State accessors used by ComprasScreen
private fun comprasValue(compras: State<List<CompraEntity>>): List<CompraEntity> = compras.value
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
    // Fire-and-forget: the click handler returns at once and saveCompra runs in the caller's
    // scope, so it is cancelled if that scope's composition leaves.
    scope.launch { saveCompra(container, productoId, proveedorId, cantidad, costo, forma, msg) }
}
@Composable
fun CxpScreen(container: AppContainer) {
    // Starts as an empty list, so the screen shows only the title until pendientes() first emits.
    val cxps by container.cxp.pendientes().collectAsState(initial = emptyList())
    val scope = rememberCoroutineScope()
    // Remembered so the formatter is built once per composition rather than on every
    // recomposition. Amounts use Colombian Spanish currency format.
    val money = remember { NumberFormat.getCurrencyInstance(Locale("es", "CO")) }
    // Same reason as the money formatter; dates render as day/month/year, e.g. 05/03/2024.
    val df = remember { SimpleDateFormat("dd/MM/yyyy", Locale("es", "CO")) }

    Column(appMod.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("Cuentas por pagar", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keys must be unique per row; LazyColumn throws on a duplicate id. Keying by id keeps
            // each row's state attached to its entry when the list changes.
            items(cxps, key = { it.id }) { c ->
                val vence = c.fechaVencimiento?.let { df.format(it) } ?: ""
                CxpItem(c, money, vence, onPay = {
                    scope.launch { container.cxp.saldar(c.id) }
                })
            }
        }
    }
}

@Composable
private fun CxpItem(
    c: CxpEntity,
    money: NumberFormat,
    vence: String,
    onPay: () -> Unit
) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            // The number shown is the purchase id (compraId), not this payable's own id.
            Text("Nro: ${c.compraId}", style = MaterialTheme.typography.titleMedium)
            Text("Valor: ${money.format(c.valor)}", style = MaterialTheme.typography.bodyMedium)
            if (vence.isNotBlank()) Text("Vence: $vence", style = MaterialTheme.typography.labelMedium)
            Button(onClick = { onPay() }) { Text("Marcar pagada") }
        }
    }
}

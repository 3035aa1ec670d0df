/*
 * A point-of-sale screen: typing in the search box reloads the product results and picks a
 * customer id, and tapping a product adds it to an in-memory cart or raises its quantity. The cart
 * total drives the change display and the charge checks. All state is remembered Compose state
 * inside this one composable, so it survives recomposition but is lost when the screen leaves
 * composition. Charging runs in a coroutine: it validates the cart and the cash, passes a copy of
 * the cart to container.venta.cobrar, and on success clears the cart and shows the returned sale
 * number, otherwise the exception message.
 */
package online.lantedor.minipos.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import online.lantedor.minipos.data.AppContainer
import online.lantedor.minipos.data.entities.ProductoEntity
import online.lantedor.minipos.domain.CartLine
import online.lantedor.minipos.ui.appMod
import java.text.NumberFormat
import java.util.Locale

@Composable
fun PosScreen(container: AppContainer) {
    // A snapshot state list, so adding, replacing or removing a line recomposes both the cart list
    // and the total.
    val cart = remember { mutableStateListOf<CartLine>() }
    var query by remember { mutableStateOf("") }
    // Replaced as a whole by each search and empty until the first lookup returns.
    var productos by remember { mutableStateOf(emptyList<ProductoEntity>()) }
    // Holds either "CONTADO" or "CREDITO", and the value is passed unchanged to cobrar.
    var formaPago by remember { mutableStateOf("CONTADO") }
    // Zero also means nothing typed: the cash field shows empty for 0.0, and any input that does
    // not parse resets the value to 0.0.
    var recibido by remember { mutableDoubleStateOf(0.0) }
    var msg by remember { mutableStateOf<String?>(null) }
    // Stays 1 until a client is loaded, and stays 1 if clientes() returns an empty list.
    var terceroId by remember { mutableStateOf(1L) }
    val scope = rememberCoroutineScope()
    val money = remember { NumberFormat.getCurrencyInstance(Locale("es", "CO")) }

    // Keyed on query, so each keystroke cancels the running lookup and starts a new one. The
    // client lookup also reruns each time and takes the first client as the sale's party.
    LaunchedEffect(query) {
        productos = container.catalog.buscarProducto(query)
        container.catalog.clientes().firstOrNull()?.let { terceroId = it.id }
    }

    // The sum of each line's total, recomputed on every recomposition, so quantity changes and
    // removals are reflected at once.
    val total = cart.sumOf { it.total }

    Column(
        appMod
            .fillMaxSize()
            .padding(12.dp)
    ) {
        Text("Punto de venta", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = appMod.fillMaxWidth(),
            label = { Text("Buscar producto") },
            singleLine = true
        )
        Spacer(appMod.height(8.dp))
        Row(appMod.fillMaxSize()) {
            // Resultados de la búsqueda de productos.
            LazyColumn(
                modifier = appMod
                    .weight(1f)
                    .padding(end = 8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Keying by product id keeps each card tied to its product when the result list
                // changes.
                items(productos, key = { it.id }) { p ->
                    Card(
                        Modifier.testTag("prod_${p.id}")
                    ) {
                        Column(Modifier.padding(8.dp)) {
                            Text(p.nombre, fontWeight = FontWeight.Bold)
                            Text("Código: ${p.codigo}")
                            Text("Precio: ${money.format(p.precio)}")
                            // Lines are merged by productoId. The line is replaced with a copy
                            // rather than mutated so the state list registers the change. Tapping
                            // the same product twice gives one line with cantidad 2.0, not two
                            // lines.
                            Button(onClick = {
                                val existente = cart.indexOfFirst { it.productoId == p.id }
                                if (existente >= 0) {
                                    val c = cart[existente]
                                    cart[existente] = c.copy(cantidad = c.cantidad + 1)
                                } else {
                                    // New lines start at quantity 1.0, with the price and IVA rate
                                    // taken from the product as it is at this moment.
                                    cart += CartLine(p.id, p.codigo, p.nombre, p.precio, p.impuestoIva, 1.0)
                                }
                            }) { Text("Agregar") }
                        }
                    }
                }
            }
            Column(
                appMod.weight(1f)
            ) {
                Text("Carrito", fontWeight = FontWeight.Bold)
                LazyColumn(
                    appMod
                        .weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // Rows are identified only by position, so the index captured by the remove
                    // button is the position the line had when its row was composed.
                    items(cart.size) { idx ->
                        val c = cart[idx]
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("${c.nombre} x${c.cantidad} = ${money.format(c.total)}", modifier = Modifier.weight(1f))
                            // Removes the whole line whatever its quantity; quantities can't be
                            // decreased here.
                            TextButton(onClick = { cart.removeAt(idx) }) { Text("X") }
                        }
                    }
                }
                Text(
                    "TOTAL ${money.format(total)}",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )

                // Pago en efectivo o al fiado.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(selected = formaPago == "CONTADO", onClick = { formaPago = "CONTADO" }, label = { Text("Contado") })
                    FilterChip(selected = formaPago == "CREDITO", onClick = { formaPago = "CREDITO" }, label = { Text("Crédito") })
                }
                // The cash field and the change appear only for CONTADO. recibido keeps its value
                // after switching to CREDITO and is still passed to cobrar.
                if (formaPago == "CONTADO") {
                    OutlinedTextField(
                        value = if (recibido == 0.0) "" else recibido.toString(),
                        onValueChange = { recibido = it.toDoubleOrNull() ?: 0.0 },
                        modifier = appMod.fillMaxWidth(),
                        label = { Text("Efectivo recibido") },
                        singleLine = true
                    )
                    // Change is clamped at zero: a total of 10000 with 8000 received shows 0, not
                    // -2000.
                    Text("Cambio: ${money.format((recibido - total).coerceAtLeast(0.0))}")
                }
                Button(
                    onClick = {
                        scope.launch {
                            // A cart whose lines add up to zero is rejected too, even though the
                            // button is enabled whenever the cart has lines.
                            if (total <= 0.0 || cart.isEmpty()) {
                                msg = "Agregue productos"; return@launch
                            }
                            // Credit sales skip this check. With a total of 15000, receiving 20000
                            // passes and receiving 12000 shows the error.
                            if (formaPago == "CONTADO" && recibido < total) {
                                msg = "Efectivo insuficiente"; return@launch
                            }
                            // Any exception from cobrar becomes the on-screen message, and the
                            // cart is kept so the charge can be retried.
                            runCatching {
                                // toList passes a separate list, so later edits to the cart are
                                // not seen by cobrar.
                                container.venta.cobrar(cart.toList(), terceroId, formaPago, recibido)
                            }.fold(
                                onSuccess = { msg = "Venta #${it.numero}"; cart.clear() },
                                onFailure = { msg = it.message }
                            )
                        }
                    },
                    modifier = appMod
                        .fillMaxWidth(),
                    enabled = cart.isNotEmpty()
                ) { Text("COBRAR") }
                // The last message stays visible until the next charge attempt replaces it.
                msg?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            }
        }
    }
}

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
import online.lantedor.minipos.ui.AppMod

// Purchases screen: lists entries, lets the user pick a product and a supplier,
// and enter quantity, cost and payment form.
@Composable
fun ComprasScreen(container: AppContainer) {
  val compras by container.compras.observe().collectAsState(initial = emptyList())
  var productos by remember { mutableStateOf<List<ProductoEntity>>(emptyList()) }
  var proveedores by remember { mutableStateOf<List<TerceroEntity>>(emptyList()) }
  var productoId by remember { mutableStateOf<Long?>(null) }
  var proveedorId by remember { mutableStateOf<Long?>(null) }
  var cantidad by remember { mutableStateOf("1") }
  var costo by remember { mutableStateOf("") }
  // Only "CONTADO" or "CREDITO" are ever set, and the value is passed to registrarCompra
  // unchanged.
  var forma by remember { mutableStateOf("CONTADO") }
  var msg by remember { mutableStateOf<String?>(null) }
  val scope = rememberCoroutineScope()
  val money = remember { NumberFormat.getCurrencyInstance(Locale("es", "CO")) }

  // Runs once when the screen enters composition. The empty query loads the product list, and the
  // first product and supplier are preselected. With empty lists, both ids stay null.
  LaunchedEffect(Unit) {
    productos = container.catalog.buscarProducto("")
    proveedores = container.catalog.proveedores()
    productoId = productos.firstOrNull()?.id
    proveedorId = proveedores.firstOrNull()?.id
  }

  Column(
    modifier = AppMod.fillMaxSize().padding(12.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp)
  ) {
    Text(text = "Compras / entradas PEPS", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
    Text(text = "Proveedor: ${proveedores.firstOrNull { it.id == proveedorId }?.razonSocial ?: "-"}")
    proveedores.forEach { prov ->
      FilterChip(
        selected = proveedorId == prov.id,
        onClick = { proveedorId = prov.id },
        label = { Text(prov.razonSocial) }
      )
    }
    Text(text = "Producto: ${productos.firstOrNull { it.id == productoId }?.nombre ?: "-"}")
    // Only the first eight products get a chip. Tapping one overwrites the typed cost with its
    // costoPromedio. The preselected product does not fill the cost, so the field stays empty
    // until a chip is tapped.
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
    OutlinedTextField(value = cantidad, onValueChange = { cantidad = it }, modifier = AppMod.fillMaxWidth(), label = { Text("Cantidad") })
    OutlinedTextField(value = costo, onValueChange = { costo = it }, modifier = AppMod.fillMaxWidth(), label = { Text("Costo") })
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
      FilterChip(selected = forma == "CONTADO", onClick = { forma = "CONTADO" }, label = { Text("Contado") })
      FilterChip(selected = forma == "CREDITO", onClick = { forma = "CREDITO" }, label = { Text("Credito") })
    }
    Button(onClick = {
      scope.launch {
        // Every failure lands in msg: a missing product, a quantity or cost that is not a number,
        // or an error from registrarCompra. If the exception has no message, msg becomes null and
        // nothing is shown.
        msg = runCatching {
          val pid = requireNotNull(productoId)
          // The supplier id may still be null when no suppliers were loaded, and it is passed on
          // as is.
          val prov = proveedorId
          val qty = cantidad.toDouble()
          val cost = costo.toDouble()
          val item = CompraItemInput(pid, qty, cost)
          val id = container.compras.registrarCompra(prov, listOf(item), forma)
          "Compra #$id registrada"
        }.getOrElse { it.message }
      }
    }) { Text("Registrar compra") }
    msg?.let { Text(it) }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
      // Keying by id keeps each card's state tied to its purchase when the list changes.
      items(compras, key = { it.id }) { c ->
        Card(modifier = Modifier.fillMaxWidth()) {
          Column(modifier = Modifier.padding(10.dp)) {
            Text("#${c.id} total ${money.format(c.total)}", fontWeight = FontWeight.Bold)
            Text("forma ${c.forma}")
          }
        }
      }
    }
  }
}

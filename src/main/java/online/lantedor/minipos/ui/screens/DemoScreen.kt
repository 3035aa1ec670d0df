/*
 * Shows whether the demo catalog is loaded and lets the user load or remove it with one button.
 * Four remembered states drive the screen: the product count, the active flag derived from it, the
 * last outcome message and a busy flag. refresh reads the count from container.demo and recomputes
 * the active flag; it runs once on entry and again after each successful load or removal. While a
 * load or removal is running, busy disables the button and switches its label.
 */
package online.lantedor.minipos.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import online.lantedor.minipos.data.AppContainer
import online.lantedor.minipos.ui.appMod

/**
 * Pantalla para cargar/eliminar el catalogo demo de papeleria (100 productos DEMO-###).
 * Ofrece un toggle: si hay demo activo muestra "Eliminar", si no muestra "Cargar".
 */
@Composable
fun DemoScreen(container: AppContainer) {
    // Only refresh sets this, from cantidad, so it always matches the last count read.
    var activo by remember { mutableStateOf(false) }
    var cantidad by remember { mutableIntStateOf(0) }
    var msg by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // For example, a count of 100 makes activo true and the button offers removal, while a count
    // of 0 offers loading.
    suspend fun refresh() {
        cantidad = container.demo.cantidad()
        activo = cantidad > 0
    }

    // The Unit key runs this once when the screen enters composition. Until it finishes, the
    // screen shows the inactive state with a count of 0.
    LaunchedEffect(Unit) { refresh() }

    Column(
        appMod.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Datos demo - papeleria", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)

        Card(appMod.fillMaxWidth()) {
            Column(appMod.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    if (activo) "Demo ACTIVO" else "Demo INACTIVO",
                    fontWeight = FontWeight.Bold,
                    color = if (activo) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
                )
                Text(
                    if (activo) "Hay $cantidad productos de papeleria cargados con codigo DEMO-001 a DEMO-100. Pruebe el POS con estos productos."
                    else "Cargue 100 productos de papeleria (cuadernos, boligrafos, cintas, etc.) con stock inicial para probar ventas, kardex e impresion."
                )
            }
        }

        Button(
            onClick = {
                busy = true
                msg = null
                scope.launch {
                    // The branch uses activo as set by the last completed refresh.
                    try {
                        if (activo) {
                            val borrados = container.demo.desactivar()
                            msg = "Se eliminaron $borrados productos DEMO junto con sus movimientos e inventario."
                        } else {
                            val insertados = container.demo.activar()
                            msg = "Se cargaron $insertados productos de papeleria (DEMO-001..DEMO-100)."
                        }
                        // This runs only on success and re-reads the count so the toggle flips. If
                        // activar or desactivar throws, this is skipped and the previous state
                        // stays.
                        refresh()
                    } catch (e: Exception) {
                        // Any Exception is caught and its message is shown in place of the outcome
                        // text.
                        msg = "Error: ${e.message}"
                    } finally {
                        // This re-enables the button on both success and failure.
                        busy = false
                    }
                }
            },
            enabled = !busy,
            modifier = appMod.fillMaxWidth()
        ) {
            if (busy) CircularProgressIndicator(modifier = appMod.padding(end = 8.dp))
            Text(
                when {
                    // The busy cases are checked first so that the in-progress label wins. activo
                    // only changes in refresh, so busy together with activo means a removal is
                    // running.
                    busy && activo -> "Eliminando demo..."
                    busy -> "Cargando demo..."
                    activo -> "Eliminar datos demo"
                    else -> "Cargar demo de papeleria (100 productos)"
                }
            )
        }

        // msg is cleared on each click, so only the latest outcome is shown.
        msg?.let { Text(it, color = MaterialTheme.colorScheme.primary) }

        Text(
            "Nota: los productos demo se identifican por el codigo DEMO-###. Al eliminar se borran productos DEMO, capas PEPS y movimientos de inventario asociados. " +
                "Las ventas ya realizadas con productos demo permanecen (usando los datos guardados de la linea).",
            style = MaterialTheme.typography.bodySmall
        )
    }
}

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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.launch
import online.lantedor.minipos.data.AppContainer
import online.lantedor.minipos.ui.appMod

/**
 * Daily cash count (arqueo) screen: a button that closes the day in a coroutine
 * and a list of the stored arqueo records, formatted as Colombian pesos.
 */
@Composable
fun ArqueoScreen(container: AppContainer) {
    // The list starts empty until the flow first emits.
    val lista by container.arqueo.observe().collectAsState(initial = emptyList())
    var msg by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Remembered so the formatter is not rebuilt on every recomposition.
    val fmt = remember { NumberFormat.getCurrencyInstance(Locale("es", "CO")) }
    Column(appMod.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Arqueo diario", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text("Al cerrar se suben los XML FE del día a Drive u OneDrive (carpeta MiniFE/fecha).")
        Button(onClick = {
            scope.launch {
                // The message updates only after cerrarCaja returns. The scope is cancelled when
                // this screen leaves composition, and then the message is never set.
                msg = "Arqueo: ${container.arqueo.cerrarCaja(fmt, container.xmlUploader, container.settings)}"
            }
        }) { Text("Hacer arqueo general") }
        msg?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Ids must be unique within the list, because LazyColumn rejects duplicate keys.
            // Keying by id keeps each card's identity when records are added.
            items(lista, key = { it.id }) { a ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Text(
                                "Libre ${fmt.format(a.libre)} · Electrónico ${fmt.format(a.electronico)}",
                                fontWeight = FontWeight.SemiBold
                            )
                            // Instant.toString() gives ISO-8601 in UTC, not local time. The first
                            // 16 characters keep "YYYY-MM-DDTHH:MM" and drop the seconds and the
                            // trailing "Z".
                            Text(java.time.Instant.ofEpochMilli(a.creadoEn).toString().take(16))
                        }
                        // Tickets show the sum of ticketIva and ticketSin.
                        Text("Facturas: ${fmt.format(a.factura)} · Tickets: ${fmt.format(a.ticketIva + a.ticketSin)}")
                        Text("Egresos: ${fmt.format(a.egreso)} · Abonos: ${fmt.format(a.abono)}")
                        // A null nota adds no row.
                        a.nota?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    }
                }
            }
        }
    }
}

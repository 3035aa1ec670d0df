package online.lantedor.minipos.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import online.lantedor.minipos.data.AppContainer
import online.lantedor.minipos.ui.appMod

// DIAN screen: shows the electronic invoicing title, an action button,
// an optional message, and a lazily drawn list of artefactos.
@Composable
fun DianScreen(container: AppContainer) {
    // Starts empty, so the list draws nothing until the flow first emits.
    val arts by container.dian.observeArtefactos().collectAsState(initial = emptyList())
    var msg by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Remembered so the formatter is built once, not on every recomposition. The pattern has no
    // year, e.g. 05/03 14:30.
    val df = remember { SimpleDateFormat("dd/MM HH:mm", Locale("es", "CO")) }
    Column(appMod.fillMaxSize().padding(12.dp)) {
        Text("Facturación electrónica DIAN", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Button(onClick = {
            scope.launch {
                when (val r = container.dian.emitirPendientes()) {
                    is AppResult.Ok -> msg = r.data
                    is AppResult.Err -> msg = "${r.message} (se reintentará al volver la red)"
                }
            }
        }) { Text("Emitir pendientes") }
        msg?.let { Text(it) }
        LazyColumn(appMod.padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Keys by id keep each row's identity when the list reorders; ids must be unique,
            // since LazyColumn rejects duplicate keys.
            items(arts, key = { it.id }) {
                AppListItem(
                    overlineText = "Emitido ${df.format(Date(it.emitidoEn))}",
                    headlineText = "#${it.orderNumber ?: "?"} → saleId=${it.saleId}",
                    supportingText = it.estadoDian,
                )
            }
        }
    }
}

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

// Credit and debit notes screen: lists the notes and offers fields and a button
// to create a new note for a sale.
@Composable
fun NotasScreen(container: AppContainer) {
    // The list is empty until the first emission arrives.
    val notas by container.notas.observe().collectAsState(initial = emptyList())
    var ventaId by remember { mutableStateOf("") }
    var motivo by remember { mutableStateOf("Devolución") }
    var msg by remember { mutableStateOf<String?>(null) }
    // The scope is cancelled when this screen leaves composition, which also cancels a creation
    // still running.
    val scope = rememberCoroutineScope()
    Column(appMod.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Notas crédito/débito", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        OutlinedTextField(ventaId, { ventaId = it }, label = { Text("ID venta") }, modifier = appMod.fillMaxWidth())
        OutlinedTextField(motivo, { motivo = it }, label = { Text("Motivo") }, modifier = appMod.fillMaxWidth())
        Button(onClick = {
            scope.launch {
                try {
                    // The note type comes from the reason text: any reason containing "devol" in
                    // any case, such as the default "Devolución", gives CREDITO, while "Ajuste"
                    // gives DEBITO.
                    container.notaUseCase.crear(
                        ventaId = ventaId,
                        usuarioId = "system",
                        tipo = if (motivo.contains("devol", ignoreCase = true)) "CREDITO" else "DEBITO",
                        motivo = motivo,
                        items = emptyList(),
                        subtotal = 0.0,
                        iva = 0.0,
                        total = 0.0
                    ); msg = "Nota generada"
                } catch (e: Exception) {
                    // A failure without a message sets msg to null, which hides any earlier text
                    // instead of showing an error.
                    msg = e.message
                }
            }
        }) { Text("Generar nota") }
        msg?.let { Text(it) }
        // Each note id must be unique, because LazyColumn rejects duplicate keys.
        LazyColumn { items(notas, key = { it.id }) { n -> Text("${n.tipo} | ${n.total} | ${n.motivo}") } }
    }
}

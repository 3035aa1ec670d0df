/*
 * Saves all printer settings from the screen states, using the chosen printer's id in place of the
 * id state, and reports the result by printer name.
 */
package online.lantedor.minipos.ui.screens

import androidx.compose.runtime.MutableState
import online.lantedor.minipos.data.AppContainer

/**
 * id must be non-null, because id!! throws NullPointerException before anything is saved.
 */
suspend fun savePrinterAction(
    id: String?, nombre: String, container: AppContainer,
    printerTipoState: MutableState<String>, printerIdState: MutableState<String>, anchoState: MutableState<String>,
    cloudState: MutableState<String>, razonState: MutableState<String>, nitState: MutableState<String>,
    msgState: MutableState<String>,
) {
    // Only the printer id is overridden; every other setting is taken from its state.
    val ok = persist(container, printerTipoState, printerIdState, anchoState, cloudState, razonState, nitState,
        printerId = id!!)
    setMessage(msgState, if (ok) "Impresora guardada: $nombre" else "No se pudo guardar (empresa no inicializada)")
}

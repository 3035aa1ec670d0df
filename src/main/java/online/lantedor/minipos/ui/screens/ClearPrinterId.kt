/*
 * Clears the saved printer id by calling persist with the container and all six settings states.
 */
package online.lantedor.minipos.ui.screens

import androidx.compose.runtime.MutableState
import online.lantedor.minipos.data.AppContainer

suspend fun clearPrinterId(
    container: AppContainer,
    printerTipo: MutableState<String>,
    printerId: MutableState<String>,
    ancho: MutableState<String>,
    cloud: MutableState<String>,
    razon: MutableState<String>,
    nit: MutableState<String>
) {
    // The printerId = "" named argument is the only override given here.
    persist(container, printerTipo, printerId, ancho, cloud, razon, nit, printerId = "")
}

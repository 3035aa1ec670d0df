/*
 * Sets the paper width to 80 through persist, passing all six settings states and overriding only
 * ancho.
 */
package online.lantedor.minipos.ui.screens

import androidx.compose.runtime.MutableState
import online.lantedor.minipos.data.AppContainer

suspend fun save80mmPaperWidth(
    container: AppContainer,
    printerTipo: MutableState<String>,
    printerId: MutableState<String>,
    ancho: MutableState<String>,
    cloud: MutableState<String>,
    razon: MutableState<String>,
    nit: MutableState<String>
) {
    // Same call shape as the 58 mm variant; only the string value "80" differs.
    persist(container, printerTipo, printerId, ancho, cloud, razon, nit, ancho = "80")
}

/*
 * Saves every printer and company setting from the screen states in one persist call and reports
 * success or failure in the message state.
 */
package online.lantedor.minipos.ui.screens

import androidx.compose.runtime.MutableState
import online.lantedor.minipos.data.AppContainer

suspend fun saveSettingsAction(
    container: AppContainer,
    printerTipoState: MutableState<String>, printerIdState: MutableState<String>, anchoState: MutableState<String>,
    cloudState: MutableState<String>, razonState: MutableState<String>, nitState: MutableState<String>,
    msgState: MutableState<String>,
) {
    // No override arguments are passed, so every saved value comes from the states.
    val ok = persist(container, printerTipoState, printerIdState, anchoState, cloudState, razonState, nitState)
    setMessage(msgState, if (ok) "Ajustes guardados" else "Error al guardar")
}

/*
 * Saves the printer type as bluetooth through persist, then refreshes the devices state with
 * refreshDevices.
 */
package online.lantedor.minipos.ui.screens

import androidx.compose.runtime.MutableState
import online.lantedor.minipos.data.AppContainer

suspend fun saveBluetoothSettingsAndRefresh(
    container: AppContainer,
    printerTipo: MutableState<String>,
    printerId: MutableState<String>,
    ancho: MutableState<String>,
    cloud: MutableState<String>,
    razon: MutableState<String>,
    nit: MutableState<String>,
    devices: MutableState<String>
) {
    persist(container, printerTipo, printerId, ancho, cloud, razon, nit, tipo = "bluetooth")
    // Starts only after persist returns, because both are suspend calls run one after another in
    // this coroutine.
    refreshDevices(container, devices)
}

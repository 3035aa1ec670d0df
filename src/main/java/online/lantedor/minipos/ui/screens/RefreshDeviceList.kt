/*
 * Forwards the container and the devices state to refreshDevices and adds no logic of its own.
 */
package online.lantedor.minipos.ui.screens

import androidx.compose.runtime.MutableState
import online.lantedor.minipos.data.AppContainer

suspend fun refreshDeviceList(
    container: AppContainer,
    devices: MutableState<String>
) {
    refreshDevices(container, devices)
}

package online.lantedor.minipos.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import online.lantedor.minipos.data.AppContainer
import online.lantedor.minipos.ui.screens.SettingsScreen

// Contenido de la ruta de navegación de Configuración.
internal fun settingsRoute(container: AppContainer): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SettingsScreen(container)
}

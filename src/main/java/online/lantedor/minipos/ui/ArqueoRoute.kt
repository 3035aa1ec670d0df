package online.lantedor.minipos.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import online.lantedor.minipos.data.AppContainer
import online.lantedor.minipos.ui.screens.ArqueoScreen

// Contenido de la ruta de navegación de Arqueo.
internal fun arqueoRoute(container: AppContainer): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    ArqueoScreen(container)
}

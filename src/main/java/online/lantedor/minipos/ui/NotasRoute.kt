package online.lantedor.minipos.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import online.lantedor.minipos.data.AppContainer
import online.lantedor.minipos.ui.screens.NotasScreen

// Contenido de la ruta de navegación de Notas.
internal fun notasRoute(container: AppContainer): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    NotasScreen(container)
}

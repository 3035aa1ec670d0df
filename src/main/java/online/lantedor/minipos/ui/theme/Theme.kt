package online.lantedor.minipos.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 *  Paleta
 * Colores base de la marca.
 */
private val Green : Color = Color(0xFF0B6E4F)     // verde principal
private val GreenDark: Color = Color(0xFF084C37)  // variante verde oscura
/**
 * Used as the background role; the surface role is plain white.
 */
private val Surface : Color = Color(0xFFF7F4EF)  // fondo claro
/**
 * Serves as both onBackground and onSurface.
 */
private val Ink      : Color = Color(0xFF1A1A1A)  // texto sobre fondo

/**
 *  Esquema
 * En este caso se usa solamente un tema claro
 */
private val scheme = lightColorScheme(
    primary            = Green,
    onPrimary          = Color.White,
    primaryContainer   = Color(0xFFE8F5F0),
    onPrimaryContainer = GreenDark,
    secondary          = Color(0xFFC45C26),
    onSecondary        = Color.White,
    background         = Surface,
    onBackground       = Ink,
    surface            = Color.White,
    onSurface          = Ink
)

/**
 *  Raíz de Tema global
 *
 * Se usó solo el tema claro
 */
@Composable
fun MiniPosTheme(content: @Composable () -> Unit) {
    // Always applies the light scheme, even in system dark mode; typography, shapes and unlisted
    // color roles keep Material defaults.
    MaterialTheme(colorScheme = scheme, content = content)
}

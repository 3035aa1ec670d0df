package online.lantedor.minipos.ui

import androidx.compose.ui.Modifier

/**
 *  Modificador vacío reutilizable.
 */
val appMod = Modifier

package online.lantedor.minipos

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Arranque de la app bajo Robolectric (no es una prueba; `mvn -B test -Dtest=Arranque`): abre MainActivity
 * con la app real, imprime el texto de la pantalla que muestra y la guarda en target/arranque.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Arranque {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun arrancar() {
        appSembrada()
        rule.waitForIdle()
        val conTexto = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
        rule.onAllNodes(conTexto, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }.forEach { println(it.text) }
        val vista = rule.activity.window.decorView
        val imagen = Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { vista.draw(Canvas(imagen)) }
        File("target/arranque.png").outputStream().use { imagen.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

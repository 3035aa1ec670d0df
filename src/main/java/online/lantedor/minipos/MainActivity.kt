package online.lantedor.minipos

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.launch
import online.lantedor.minipos.data.AppContainer
import online.lantedor.minipos.ui.appMod
import online.lantedor.minipos.ui.arqueoRoute
import online.lantedor.minipos.ui.comprasRoute
import online.lantedor.minipos.ui.cxpRoute
import online.lantedor.minipos.ui.dianRoute
import online.lantedor.minipos.ui.notasRoute
import online.lantedor.minipos.ui.productosRoute
import online.lantedor.minipos.ui.screens.DemoScreen
import online.lantedor.minipos.ui.screens.PosScreen
import online.lantedor.minipos.ui.settingsRoute
import online.lantedor.minipos.ui.tercerosRoute
import online.lantedor.minipos.ui.theme.MiniPosTheme
import online.lantedor.minipos.ui.ventasRoute

/** Actividad de entrada: login mientras no hay sesión, luego el cambio de clave si se exige; si no, menú y pantallas. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = (application as MiniPosApp).container
        setContent {
            MiniPosTheme {
                Surface(color = MaterialTheme.colorScheme.background) {
                    val user by container.session.user.collectAsState()
                    // Un usuario con debeCambiarPassword elige clave nueva antes del menú.
                    var debeCambiar by remember(user) { mutableStateOf<Boolean?>(null) }
                    LaunchedEffect(user) { debeCambiar = user?.let { container.db.usuarioDao().findById(it.id)?.debeCambiarPassword } }
                    val u = user
                    when {
                        u == null -> LoginScreen(container)
                        debeCambiar == true -> CambiarClaveScreen(container, u.id) { debeCambiar = false }
                        debeCambiar == false -> MenuNav(container)
                    }
                }
            }
        }
    }
}

@Composable
private fun LoginScreen(container: AppContainer) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    Column(appMod.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Mini POS", style = MaterialTheme.typography.titleLarge)
        OutlinedTextField(email, { email = it }, label = { Text("Correo") }, modifier = appMod.fillMaxWidth())
        OutlinedTextField(password, { password = it }, label = { Text("Clave") },
            visualTransformation = PasswordVisualTransformation(), modifier = appMod.fillMaxWidth())
        Button(onClick = {
            scope.launch { error = container.auth.login(email, password).exceptionOrNull()?.message }
        }) { Text("Ingresar") }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

@Composable
private fun CambiarClaveScreen(container: AppContainer, userId: Long, listo: () -> Unit) {
    var nueva by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    Column(appMod.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Cambie su clave para continuar", style = MaterialTheme.typography.titleLarge)
        OutlinedTextField(nueva, { nueva = it }, label = { Text("Nueva clave") },
            visualTransformation = PasswordVisualTransformation(), modifier = appMod.fillMaxWidth())
        Button(onClick = { scope.launch { container.auth.cambiarPassword(userId, nueva); listo() } },
            enabled = nueva.isNotBlank()) { Text("Guardar clave") }
    }
}

private val MENU = listOf(
    "pos" to "POS", "ventas" to "Ventas", "productos" to "Productos", "terceros" to "Terceros",
    "compras" to "Compras", "cxp" to "CxP", "notas" to "Notas", "dian" to "DIAN",
    "arqueo" to "Arqueo", "ajustes" to "Ajustes", "demo" to "Demo"
)

@Composable
private fun MenuNav(container: AppContainer) {
    val nav = rememberNavController()
    NavHost(navController = nav, startDestination = "menu") {
        composable("menu") {
            Column(appMod.padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                MENU.forEach { (ruta, nombre) ->
                    Button(onClick = { nav.navigate(ruta) }, modifier = appMod.fillMaxWidth()) { Text(nombre) }
                }
                Button(onClick = { container.auth.logout() }, modifier = appMod.fillMaxWidth()) { Text("Salir") }
            }
        }
        composable("pos") { PosScreen(container) }
        composable("ventas", content = ventasRoute(container))
        composable("productos", content = productosRoute(container))
        composable("terceros", content = tercerosRoute(container))
        composable("compras", content = comprasRoute(container))
        composable("cxp", content = cxpRoute(container))
        composable("notas", content = notasRoute(container))
        composable("dian", content = dianRoute(container))
        composable("arqueo", content = arqueoRoute(container))
        composable("ajustes", content = settingsRoute(container))
        composable("demo") { DemoScreen(container) }
    }
}

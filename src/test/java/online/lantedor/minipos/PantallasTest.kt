package online.lantedor.minipos

import android.Manifest
import android.bluetooth.BluetoothManager
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import online.lantedor.minipos.data.AppContainer
import online.lantedor.minipos.data.entities.FeArtefactoEntity
import online.lantedor.minipos.domain.CartLine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Cada trabajo de pantalla, hecho desde la app que arranca (MainActivity, base y semilla reales). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h2000dp")
class PantallasTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private lateinit var c: AppContainer

    @Before fun setUp() { c = appSembrada().container }
    @After fun tearDown() = olvidarBase()

    private fun esperar(texto: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
    private fun esperar(condicion: suspend () -> Boolean) = rule.waitUntil(10_000) { runBlocking { condicion() } }
    private fun campo(i: Int): SemanticsNodeInteraction = rule.onAllNodes(hasSetTextAction())[i]
    private fun entrar(clave: String = "Admin123!") {
        rule.onNodeWithText("Correo").performTextReplacement("admin@mini.local")
        rule.onNodeWithText("Clave").performTextReplacement(clave)
        rule.onNodeWithText("Ingresar").performClick()
    }
    private fun cambiarClave() {
        esperar("Guardar clave")
        rule.onNodeWithText("Nueva clave").performTextReplacement("Nueva123!")
        rule.onNodeWithText("Guardar clave").performClick()
    }
    private fun abrir(boton: String) {
        if (c.session.user.value == null) { entrar(); cambiarClave() }
        esperar("Salir")
        rule.onNodeWithText(boton).performClick()
        rule.waitForIdle()
    }
    private fun volver() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
    private fun vender(codigo: String, forma: String = "CREDITO") = runBlocking {
        val p = c.catalog.porBarras(codigo)!!
        c.venta.cobrar(listOf(CartLine(p.id, p.codigo, p.nombre, p.precio, p.impuestoIva, 1.0)), 1, forma, 0.0, imprimir = false)
    }
    private fun agregar(nombre: String) {
        val id = runBlocking { c.catalog.buscarProducto(nombre).single().id }
        rule.onNode(hasText("Agregar") and hasAnyAncestor(hasTestTag("prod_$id"))).performClick()
    }

    @Test
    fun loginConClaveErradaCambioDeClaveMenuYSalir() {
        entrar("mala")
        esperar("Usuario o clave incorrectos")
        entrar()
        cambiarClave()
        esperar("Salir")
        listOf("POS", "Ventas", "Productos", "Terceros", "Compras", "CxP", "Notas", "DIAN", "Arqueo", "Ajustes", "Demo")
            .forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("Salir").performClick()
        esperar("Ingresar")
        assertEquals(null, c.session.user.value)
        entrar("Nueva123!")
        esperar("Salir")
        assertEquals("Mini POS", rule.activity.getString(R.string.app_name))
    }

    @Test
    fun posBuscaAgregaYCobraConCambio() {
        abrir("POS")
        rule.onNodeWithText("Buscar producto").performTextInput("Cafe")
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Azucar 1kg").fetchSemanticsNodes().isEmpty() }
        agregar("Cafe molido 250g")
        rule.onNodeWithText("Buscar producto").performTextReplacement("")
        esperar("Azucar 1kg")
        agregar("Azucar 1kg")
        rule.onNodeWithText("Efectivo recibido").performTextInput("30000")
        esperar("6.300")
        rule.onNodeWithText("COBRAR").performClick()
        esperar("Venta #SETT1")
        val v = runBlocking { c.venta.observeVentas().first().single() }
        assertEquals(23_700.0, v.total, 0.001)
        assertEquals(6_300.0, v.cambio, 0.001)
    }

    @Test
    fun ventasAnulaUnaVenta() {
        abrir("Ventas")
        val r = vender("P002")
        esperar(r.numero)
        rule.onNodeWithText("Anular").performClick()
        esperar("ANULADA")
        assertEquals(80.0, runBlocking { c.catalog.porBarras("P002")!!.stock }, 0.001)
    }

    @Test
    fun productoNuevoConStockSePuedeVender() {
        abrir("Productos")
        rule.onNodeWithText("Nuevo").performClick()
        listOf("N001", "Cuaderno nuevo", "abc", "10").forEachIndexed { i, t -> campo(i).performTextInput(t) }
        rule.onNodeWithText("Guardar").performClick()
        rule.waitForIdle()
        assertEquals(null, runBlocking { c.catalog.porBarras("N001") })
        campo(2).performTextReplacement("2500")
        rule.onNodeWithText("Guardar").performClick()
        esperar("stock 10.0")
        volver()
        abrir("POS")
        esperar("Cuaderno nuevo")
        agregar("Cuaderno nuevo")
        rule.onNodeWithText("Crédito").performClick()
        rule.onNodeWithText("COBRAR").performClick()
        esperar("Venta #")
        assertEquals(9.0, runBlocking { c.catalog.porBarras("N001")!!.stock }, 0.001)
    }

    @Test
    fun terceroNuevoProveedor() {
        abrir("Terceros")
        campo(0).performTextInput("Papeleria Central")
        campo(1).performTextInput("900555")
        rule.onNodeWithText("Proveedor").performClick()
        rule.onNodeWithText("Agregar PROVEEDOR").performClick()
        esperar("PROVEEDOR · Papeleria Central · 900555")
        assertTrue(runBlocking { c.catalog.proveedores().any { it.nit == "900555" } })
    }

    @Test
    fun compraACreditoLuegoSePagaEnCxp() {
        abrir("Compras")
        esperar("Azucar 1kg")
        rule.onNodeWithText("Azucar 1kg").performClick()
        rule.onNodeWithText("Cantidad").performTextReplacement("10")
        rule.onNodeWithText("Credito").performClick()
        rule.onNodeWithText("Registrar compra").performClick()
        esperar("Compra #1 registrada")
        assertEquals(90.0, runBlocking { c.catalog.porBarras("P002")!!.stock }, 0.001)
        volver()
        abrir("CxP")
        esperar("Marcar pagada")
        rule.onNodeWithText("Marcar pagada").performClick()
        esperar { c.cxp.pendientes().first().single().pagada }
    }

    @Test
    fun notaCreditoSobreUnaVenta() {
        abrir("Notas")
        val r = vender("P004")
        rule.onNodeWithText("ID venta").performTextInput(r.ventaId.toString())
        rule.onNodeWithText("Generar nota").performClick()
        esperar("Nota generada")
        esperar("CREDITO | 3500.0")
        esperar { c.dian.observeArtefactos().first().any { it.tipo == "NC" } }
    }

    @Test
    fun dianEmitePendientes() {
        abrir("DIAN")
        val r = vender("P001")
        runBlocking {
            c.db.feDao().insert(FeArtefactoEntity(ventaId = r.ventaId, tipo = "DE", numero = "SETT9",
                xmlContent = "<Invoice/>", estadoDian = "PENDIENTE", fecha = System.currentTimeMillis()))
        }
        esperar("SETT9")
        rule.onNodeWithText("Emitir pendientes").performClick()
        esperar("Aceptados: 1")
        esperar { c.db.feDao().colaPendiente().isEmpty() }
    }

    @Test
    fun arqueoCierraElDia() {
        abrir("Arqueo")
        vender("P003", "CONTADO")
        rule.onNodeWithText("Hacer arqueo general").performClick()
        esperar("XML 1/1 subidos")
        esperar("XML 1/1 · GOOGLE_DRIVE")
        assertEquals(12_900.0, runBlocking { c.arqueo.observe().first().single().totalContado }, 0.001)
    }

    @Test
    fun ajustesEligeImpresoraBluetoothEImprimePrueba() {
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = rule.activity.getSystemService(BluetoothManager::class.java)!!.adapter
        val termica = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(termica).setName("Termica")
        shadowOf(adapter).setBondedDevices(setOf(termica))
        abrir("Ajustes")
        esperar("Termica (00:11:22:33:44:55)")
        rule.onNodeWithText("Termica (00:11:22:33:44:55)").performClick()
        esperar("Guardada: Termica")
        assertEquals("00:11:22:33:44:55", runBlocking { c.db.configDao().getEmpresa()!!.printerId })
        rule.onNodeWithText("Imprimir prueba").performClick()
        esperar("Impresión enviada")
        val socket = termica.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        val bytes = shadowOf(socket).outputStreamSink.readNBytes(2)
        assertEquals(listOf(0x1B, 0x40), bytes.map { it.toInt() })
    }

    @Test
    fun demoSeCargaYSeElimina() {
        abrir("Demo")
        rule.onNodeWithText("Cargar demo de papeleria (100 productos)").performClick()
        esperar("Demo ACTIVO")
        esperar("Hay 100 productos")
        rule.onNodeWithText("Eliminar datos demo").performClick()
        esperar("Demo INACTIVO")
        assertEquals(0, runBlocking { c.demo.cantidad() })
    }
}

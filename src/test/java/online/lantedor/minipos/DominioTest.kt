package online.lantedor.minipos

import java.io.File
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import online.lantedor.minipos.data.AppContainer
import online.lantedor.minipos.domain.CartLine
import online.lantedor.minipos.domain.ComprasUseCase.LineaCompra
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DominioTest {
    private lateinit var app: MiniPosApp
    private lateinit var c: AppContainer

    @Before fun setUp() { app = appSembrada(); c = app.container }
    @After fun tearDown() = olvidarBase()

    private fun producto(codigo: String) = runBlocking { c.catalog.porBarras(codigo)!! }
    private fun linea(codigo: String, cantidad: Double) = producto(codigo).let {
        CartLine(it.id, it.codigo, it.nombre, it.precio, it.impuestoIva, cantidad)
    }
    private fun entrar() = runBlocking { c.auth.login("admin@mini.local", "Admin123!").getOrThrow() }

    @Test
    fun semillaLoginYBloqueo() = runBlocking {
        assertEquals(2, c.db.usuarioDao().count())
        val productos = c.db.productoDao().listActivos()
        assertEquals(5, productos.size)
        productos.forEach { assertEquals(listOf(it.stock), c.db.inventarioDao().capasFifo(it.id).map { k -> k.cantidadRestante }) }
        assertEquals("Mi Pyme Demo", c.db.configDao().getEmpresa()!!.razonSocial)
        assertEquals(2, c.terceroCount())

        assertEquals("Usuario o clave incorrectos", c.auth.login("nadie@mini.local", "x").exceptionOrNull()!!.message)
        assertEquals("ventas@mini.local", c.auth.login(" VENTAS@mini.local ", "Venta123!").getOrThrow().email)
        assertEquals("ventas@mini.local", c.session.user.value!!.email)
        repeat(5) {
            assertEquals("Usuario o clave incorrectos", c.auth.login("admin@mini.local", "mala").exceptionOrNull()!!.message)
        }
        assertEquals("Usuario bloqueado temporalmente", c.auth.login("admin@mini.local", "Admin123!").exceptionOrNull()!!.message)
    }

    private suspend fun AppContainer.terceroCount() = catalog.terceros().first().size

    @Test
    fun ventaContadoFifoEmisionYAnulacion() = runBlocking {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        entrar()
        val aceite = producto("P003")
        // Capa más nueva (compra): la venta consume primero la capa sembrada (25 a 8500).
        c.compras.registrar(2, listOf(LineaCompra(aceite.id, 10.0, 9000.0, 19.0)), "CONTADO")
        val r = c.venta.cobrar(listOf(linea("P003", 30.0), linea("P005", 2.0)), 1, "CONTADO", 500_000.0)
        assertEquals("SETT1", r.numero)
        assertEquals("ACEPTADO", r.dianEstado)
        val v = c.db.ventaDao().findById(r.ventaId)!!
        assertEquals(30 * 12900.0 + 2 * 4500.0, v.total, 0.001)
        assertEquals(500_000.0 - v.total, v.cambio, 0.001)
        assertEquals("ACTIVA", v.estado)
        assertEquals("ACEPTADO", v.estadoDian)
        assertEquals(5.0, c.db.productoDao().findById(aceite.id)!!.stock, 0.001)
        assertEquals(listOf(5.0 to 9000.0), c.db.inventarioDao().capasFifo(aceite.id).map { it.cantidadRestante to it.costoUnitario })
        val salida = c.db.inventarioDao().kardex(aceite.id).first().first()
        assertEquals("SALIDA", salida.tipo)
        assertEquals((25 * 8500.0 + 5 * 9000.0) / 30, salida.costoUnitario, 0.001)
        assertEquals(2L, c.db.configDao().getFe()!!.siguienteNumero)
        val art = c.db.feDao().observeRecent().first().single()
        assertEquals(r.ventaId, art.ventaId)
        assertEquals("ACEPTADO", art.estadoDian)
        assertTrue(art.cufe!!.matches(Regex("[0-9a-f]{96}")))
        assertEquals(v.cufe, art.cufe)
        assertFalse(r.printOk)
        val bogota = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("America/Bogota") }
        assertTrue(art.xmlContent.contains("<IssueDate>${bogota.format(Date(v.fecha))}</IssueDate>"))

        c.venta.anular(r.ventaId)
        assertEquals("ANULADA", c.db.ventaDao().findById(r.ventaId)!!.estado)
        assertEquals(35.0, c.db.productoDao().findById(aceite.id)!!.stock, 0.001)
        assertEquals(listOf(5.0, 30.0), c.db.inventarioDao().capasFifo(aceite.id).map { it.cantidadRestante })

        c.db.configDao().upsertFe(c.db.configDao().getFe()!!.copy(ambiente = "PRODUCCION"))
        assertEquals("CONTINGENCIA", c.venta.cobrar(listOf(linea("P005", 1.0)), 1, "CONTADO", 4500.0).dianEstado)
    }

    @Test
    fun stockInsuficienteRevierteLaVentaEntera() = runBlocking {
        entrar()
        val err = runCatching { c.venta.cobrar(listOf(linea("P001", 2.0), linea("P002", 81.0)), 1, "CREDITO", 0.0) }
        assertEquals("Stock insuficiente", err.exceptionOrNull()!!.message)
        assertEquals(0, c.db.ventaDao().count())
        assertEquals(40.0, producto("P001").stock, 0.001)
        assertEquals(listOf(40.0), c.db.inventarioDao().capasFifo(producto("P001").id).map { it.cantidadRestante })
        assertEquals(1L, c.db.configDao().getFe()!!.siguienteNumero)
    }

    @Test
    fun compraCreditoCostoPromedioYPago() = runBlocking {
        entrar()
        val cafe = producto("P001")
        val compraId = c.compras.registrar(2, listOf(LineaCompra(cafe.id, 10.0, 16000.0, 19.0)), "CREDITO")
        assertEquals("C-1", c.db.compraDao().findById(compraId)!!.numero)
        val p = c.db.productoDao().findById(cafe.id)!!
        assertEquals(50.0, p.stock, 0.001)
        assertEquals((40 * 11000.0 + 10 * 16000.0) / 50, p.costoPromedio, 0.001)
        assertEquals(listOf(40.0 to 11000.0, 10.0 to 16000.0), c.db.inventarioDao().capasFifo(cafe.id).map { it.cantidadRestante to it.costoUnitario })
        assertEquals("ENTRADA", c.db.inventarioDao().kardex(cafe.id).first().first().tipo)
        val cxp = c.cxp.pendientes().first().single()
        assertEquals(compraId, cxp.compraId)
        assertEquals(190_400.0, cxp.saldo, 0.001)
        assertFalse(cxp.pagada)

        c.cxp.pagar(cxp.id, 100_000.0)
        assertFalse(c.db.cxpDao().findById(cxp.id)!!.pagada)
        c.cxp.pagar(cxp.id, 90_400.0)
        val pagada = c.db.cxpDao().findById(cxp.id)!!
        assertTrue(pagada.pagada)
        assertEquals("PAGADO", pagada.estado)
        assertEquals(0.0, pagada.saldo, 0.001)
    }

    @Test
    fun notaCreditoSeEmiteComoNC() = runBlocking {
        entrar()
        val r = c.venta.cobrar(listOf(linea("P004", 2.0)), 1, "CONTADO", 7000.0)
        c.notas.crearNotaCredito(r.ventaId, "Devolución", producto("P004").id, 1.0, 3500.0)
        val notaId = c.notas.crearNotaCredito(r.ventaId, "Devolución", producto("P004").id, 1.0, 3500.0)
        assertEquals(listOf("NC-1", "NC-2"), c.notas.observe().first().map { it.numero }.sorted())
        assertEquals(r.ventaId, c.notas.observe().first().first().refVentaId)
        val nc = c.db.feDao().observeRecent().first().single { it.notaId == notaId }
        assertEquals("NC", nc.tipo)
        assertEquals("ACEPTADO", nc.estadoDian)
    }

    @Test
    fun demoSeCargaYSeQuitaConSusCapas() = runBlocking {
        assertEquals(100, c.demo.activar())
        assertEquals(100, c.demo.activar())
        val demo1 = producto("DEMO-001")
        assertEquals(listOf(20.0), c.db.inventarioDao().capasFifo(demo1.id).map { it.cantidadRestante })
        assertEquals(100, c.demo.desactivar())
        assertEquals(0, c.demo.cantidad())
        assertTrue(c.db.inventarioDao().capasFifo(demo1.id).isEmpty())
        assertEquals(5, c.db.productoDao().listActivos().size)
    }

    @Test
    fun cerrarCajaRespaldaLosXmlDelDia() = runBlocking {
        entrar()
        val contado = c.venta.cobrar(listOf(linea("P002", 1.0)), 1, "CONTADO", 5200.0)
        c.venta.cobrar(listOf(linea("P004", 1.0)), 1, "CREDITO", 0.0)
        val anulada = c.venta.cobrar(listOf(linea("P005", 1.0)), 1, "CONTADO", 4500.0)
        c.venta.anular(anulada.ventaId)
        val msg = c.arqueo.cerrarCaja(NumberFormat.getInstance(Locale.US))
        assertTrue(msg, msg.contains("3/3"))
        val dia = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val carpeta = File(app.getExternalFilesDir(null), "cloud_backup/GOOGLE_DRIVE/MiniFE/$dia")
        assertTrue(File(carpeta, "DE_${contado.numero}.xml").readText().contains("<Invoice"))
        assertTrue(File(carpeta, "_manifest.txt").readText().startsWith("docs=3 ok=3"))
        val a = c.arqueo.observe().first().single()
        assertEquals(dia, a.fechaDia)
        assertEquals(5200.0 + 3500.0, a.totalVentas, 0.001)
        assertEquals(5200.0, a.totalContado, 0.001)
        assertEquals(3500.0, a.totalCredito, 0.001)
        assertEquals(3, a.docsSubidos)
        assertEquals(null, a.notas)
        // Ya respaldados: un segundo cierre no los vuelve a subir.
        assertTrue(c.arqueo.cerrarCaja(NumberFormat.getInstance(Locale.US)).contains("0/0"))
    }
}

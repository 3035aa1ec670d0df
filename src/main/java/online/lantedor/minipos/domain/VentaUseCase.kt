/*
 * Records a point-of-sale sale and its cancellation in a Room database. cobrar adds up the cart
 * lines and picks a document number from the electronic-invoice config or the sale count. In one
 * transaction it writes the sale, its items, FIFO inventory withdrawals and the advanced
 * consecutive. After the commit it calls the DIAN service and can print a ticket. anular marks an
 * active sale as cancelled and returns each item's quantity as a new inventory layer. Both
 * operations need a logged-in user from the session.
 */
package online.lantedor.minipos.domain

import androidx.room.withTransaction
import online.lantedor.minipos.core.SessionManager
import online.lantedor.minipos.data.MiniDatabase
import online.lantedor.minipos.data.entities.CapaInventarioEntity
import online.lantedor.minipos.data.entities.MovimientoInventarioEntity
import online.lantedor.minipos.data.entities.VentaEntity
import online.lantedor.minipos.data.entities.VentaItemEntity
import online.lantedor.minipos.dian.DianService
import online.lantedor.minipos.print.PrinterBridge
import online.lantedor.minipos.print.TicketBuilder
import org.json.JSONObject

class VentaUseCase(
    private val db: MiniDatabase,
    private val dian: DianService,
    private val printer: PrinterBridge,
    private val session: SessionManager
) {

    fun observeVentas() = db.ventaDao().observeRecent()

    /** Registra una venta completa (venta + items + inventario + consecutivo FE), la emite y opcionalmente la imprime. */
    suspend fun cobrar(
        lineas: List<CartLine>,
        terceroId: Long,
        formaPago: String, // "CONTADO" calcula el cambio
        recibido: Double,
        imprimir: Boolean = true
    ): VentaResult {
        require(lineas.isNotEmpty()) { "Carrito vacío" }
        val user = session.requireUser()
        val fe = db.configDao().getFe()

        // The totals are summed from each line's precomputed values rather than recomputed from
        // price and quantity, so rounding follows CartLine.
        val subtotal = lineas.sumOf { it.subtotal }
        val iva = lineas.sumOf { it.ivaValor }
        val total = lineas.sumOf { it.total }
        // Example: with 50000 received and a 42000 total, the change is 8000. If less than the
        // total is received, the change is clamped to 0. Any other payment form gets 0.
        val cambio = if (formaPago == "CONTADO") (recibido - total).coerceAtLeast(0.0) else 0.0

        val tipoDoc = fe?.tipoDocumentoDefault ?: "DE"
        val prefijo = fe?.prefijo ?: "POS"
        // With prefix "FE" and next number 15, this gives "FE15". Without a config row it uses
        // "POS" plus count + 1, so 9 stored sales give "POS10".
        val numero = "$prefijo${fe?.siguienteNumero ?: (db.ventaDao().count() + 1)}"

        // Everything in this block commits or rolls back together. If sacarPeps throws "Stock
        // insuficiente", the sale, its items, the layers already reduced and the consecutive bump
        // are all undone.
        val ventaId = db.withTransaction {
            val id = db.ventaDao().insertVenta(
                VentaEntity(
                    numero = numero,
                    fecha = System.currentTimeMillis(),
                    terceroId = terceroId,
                    usuarioId = user.id,
                    subtotal = subtotal,
                    iva = iva,
                    total = total,
                    formaPago = formaPago,
                    recibido = recibido,
                    cambio = cambio,
                    tipoDocumento = tipoDoc
                )
            )
            val items = lineas.map {
                VentaItemEntity(
                    ventaId = id,
                    productoId = it.productoId,
                    codigo = it.codigo,
                    nombre = it.nombre,
                    cantidad = it.cantidad,
                    precioUnitario = it.precio,
                    ivaPorcentaje = it.ivaPorcentaje,
                    subtotal = it.subtotal,
                    ivaValor = it.ivaValor,
                    total = it.total
                )
            }
            db.ventaDao().insertItems(items)
            // Rebaja inventario con PEPS y snapshot de costo
            for (l in lineas) sacarPeps(l.productoId, l.cantidad, user.id, "VENTA:$id")
            // Avanza el consecutivo DIAN
            if (fe != null) db.configDao().upsertFe(fe.copy(siguienteNumero = fe.siguienteNumero + 1))
            id
        }

        // Emission runs after the commit, using the stored id, so a failure from here on leaves
        // the sale and inventory changes in place.
        val dianEstado = dian.emitirParaVenta(ventaId)

        var printOk = true
        var printError: String? = null
        if (imprimir) {
            // The sale and items are reloaded from the database, so the ticket shows the stored
            // rows, including any defaults the entity filled in.
            val venta = db.ventaDao().findById(ventaId)!!
            val items = db.ventaDao().itemsOf(ventaId)
            val tercero = db.terceroDao().findById(terceroId)
            val emp = db.configDao().getEmpresa()
            val ancho = emp?.ticketAnchoMm ?: 58
            val printerId = emp?.printerId ?: ""
            // When there is no company config or no printer id, nothing is printed and the result
            // carries this message instead.
            if (printerId.isBlank()) {
                printOk = false; printError = "Configure la impresora en Ajustes."
            } else {
                // The printer config is saved before every print as JSON with tipo, id and
                // anchoMm. The width falls back to 58 mm.
                printer.guardarConfig(
                    JSONObject().put("tipo", emp!!.printerTipo).put("id", printerId)
                        .put("anchoMm", ancho).toString()
                )
                val ticket = TicketBuilder.build(emp.razonSocial, emp.nit, venta, items, tercero?.razonSocial ?: "Consumidor final", ancho)
                val r = JSONObject(printer.imprimir(ticket))
                // The bridge answers with a JSON string, and optBoolean treats a missing "ok" as a
                // failed print.
                printOk = r.optBoolean("ok")
                if (!printOk) printError = r.optString("error")
            }
        }
        return VentaResult(ventaId, numero, printOk, printError, dianEstado)
    }

    /** Anula una venta y devuelve el stock como entrada. */
    suspend fun anular(ventaId: Long) {
        val v = db.ventaDao().findById(ventaId) ?: return
        // A missing or already non-ACTIVA sale returns silently, so a repeated call does not
        // return the stock twice.
        if (v.estado != "ACTIVA") return
        db.withTransaction {
            db.ventaDao().updateVenta(v.copy(estado = "ANULADA"))
            val items = db.ventaDao().itemsOf(ventaId)
            for (it in items) devolverStock(it.productoId, it.cantidad, session.requireUser().id, "ANULA:$ventaId")
        }
    }

    // ---- Costeo PEPS ----
    private suspend fun sacarPeps(productoId: Long, cantidad: Double, usuarioId: Long, ref: String) {
        // Layers are consumed in the order capasFifo returns them, and each reduced layer is saved
        // at once. Example: with layers of 3 at 1000 and 5 at 1200, selling 4 leaves 0 and 4. The
        // accumulated cost is 3000 + 1200 = 4200, so the unit cost is 1050.
        var restante = cantidad
        val capas = db.inventarioDao().capasFifo(productoId).toMutableList()
        var costoAcum = 0.0
        var tomado = 0.0
        for (i in capas.indices) {
            if (restante <= 0) break
            val c = capas[i]
            val take = minOf(c.cantidadRestante, restante)
            capas[i] = c.copy(cantidadRestante = c.cantidadRestante - take)
            db.inventarioDao().updateCapa(capas[i])
            costoAcum += c.costoUnitario * take
            tomado += take
            restante -= take
        }
        // The 1e-4 tolerance absorbs floating-point residue. A real shortfall throws, and layer
        // updates already written are undone only by the caller's transaction.
        require(restante <= 1e-4) { "Stock insuficiente" }
        // A quantity of zero takes nothing, so the recorded unit cost is 0 rather than a division
        // by zero.
        val costoUnit = if (tomado > 0) costoAcum / tomado else 0.0
        val p = db.productoDao().findById(productoId)!!
        // Product stock drops by the full requested quantity, matching what was taken from the
        // layers.
        db.productoDao().update(p.copy(stock = p.stock - cantidad))
        db.inventarioDao().insertMovimiento(
            MovimientoInventarioEntity(
                productoId = productoId, tipo = "SALIDA", cantidad = cantidad,
                costoUnitario = costoUnit, motivo = ref, fecha = System.currentTimeMillis(),
                usuarioId = usuarioId
            )
        )
    }

    private suspend fun devolverStock(productoId: Long, cantidad: Double, usuarioId: Long, ref: String) {
        // A product that no longer exists is skipped without error. Otherwise the returned
        // quantity becomes a new layer at the current costoPromedio, not at the cost recorded at
        // sale time.
        val p = db.productoDao().findById(productoId) ?: return
        db.productoDao().update(p.copy(stock = p.stock + cantidad))
        db.inventarioDao().insertCapa(
            CapaInventarioEntity(
                productoId = productoId,
                cantidadRestante = cantidad, costoUnitario = p.costoPromedio,
                fechaIngreso = System.currentTimeMillis()
            )
        )
        db.inventarioDao().insertMovimiento(
            MovimientoInventarioEntity(
                productoId = productoId, tipo = "ENTRADA", cantidad = cantidad,
                costoUnitario = p.costoPromedio, motivo = ref,
                fecha = System.currentTimeMillis(), usuarioId = usuarioId
            )
        )
    }
}

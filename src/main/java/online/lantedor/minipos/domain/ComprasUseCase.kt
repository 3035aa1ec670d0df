/*
 * Records a supplier purchase invoice and exposes the stream of stored purchases. registrar
 * computes totals from the lines, then writes the purchase header, its items, each product's new
 * stock and average cost, a cost layer, an inbound movement and, for credit purchases, a payable.
 * All writes share one Room transaction, so a failure on any line leaves nothing written. The
 * session's current user is stamped on the purchase and on every movement.
 */
package online.lantedor.minipos.domain

import androidx.room.withTransaction

import kotlinx.coroutines.flow.Flow

import online.lantedor.minipos.core.SessionManager
import online.lantedor.minipos.data.MiniDatabase
import online.lantedor.minipos.data.entities.CapaInventarioEntity
import online.lantedor.minipos.data.entities.CompraEntity
import online.lantedor.minipos.data.entities.CompraItemEntity
import online.lantedor.minipos.data.entities.CxpEntity
import online.lantedor.minipos.data.entities.MovimientoInventarioEntity
import online.lantedor.minipos.data.entities.ProductoEntity

/**
 * Registra una factura de compra:
 *  - Aumenta el stock y ajusta el costo promedio del producto.
 *  - Crea una CAPA de inventario y un movimiento de entrada.
 *  - Si es a crédito, crea una CxpEntity.
 *  - Todo en una transacción Room.
 */
class ComprasUseCase(
    private val db: MiniDatabase,
    private val session: SessionManager
) {
    fun observe(): Flow<List<CompraEntity>> = db.compraDao().observeAll()

    /** Línea de la factura de compra. */
    data class LineaCompra(
        val productoId: Long,
        val cantidad: Double,
        val costo: Double,
        val ivaPct: Double
    )

    suspend fun registrar(
        proveedorId: Long,
        lineas: List<LineaCompra>,
        formaPago: String,
        vencimiento: Long? = null
    ): Long {
        // Both checks run before any database write; an empty line list throws
        // IllegalArgumentException.
        val user = session.requireUser()
        require(lineas.isNotEmpty())

        val subtotal = lineas.sumOf { it.cantidad * it.costo }
        // IVA is a per-line percentage: 2 units at 10 with ivaPct 19 give subtotal 20, tax 3.8 and
        // total 23.8.
        val tax = lineas.sumOf { it.cantidad * it.costo * it.ivaPct / 100.0 }
        val total = subtotal + tax
        // Consecutive by count: the third purchase gets "C-3".
        val numero = "C-${db.compraDao().count() + 1}"

        return db.withTransaction {
            // The generated purchase id links items, cost layers, movements and the payable, so
            // the header is inserted first.
            val compraId = db.compraDao().insertCompra(
                CompraEntity(
                    numero = numero,
                    fecha = System.currentTimeMillis(),
                    proveedorId = proveedorId,
                    usuarioId = user.id,
                    subtotal = subtotal,
                    iva = tax,
                    total = total,
                    formaPago = formaPago,
                    vencimiento = vencimiento
                )
            )
            // Item amounts repeat the header arithmetic line by line, so the items add up to the
            // header values.
            db.compraDao().insertItems(lineas.map {
                CompraItemEntity(
                    compraId = compraId,
                    productoId = it.productoId,
                    cantidad = it.cantidad,
                    costoUnitario = it.costo,
                    ivaPorcentaje = it.ivaPct,
                    subtotal = it.cantidad * it.costo,
                    ivaValor = it.cantidad * it.costo * it.ivaPct / 100.0,
                    total = it.cantidad * it.costo * (1 + it.ivaPct / 100.0)
                )
            })

            // Actualizar stock + capa por cada línea
            lineas.forEach { l ->
                val p = db.productoDao().findById(l.productoId)!!
                // A missing product makes !! throw, which rolls back the whole purchase. Weighted
                // average example: 10 in stock at 5 plus 10 bought at 7 gives (50 + 70) / 20 = 6.
                // When the new stock is zero or below, which needs negative prior stock, the line
                // cost is used instead of dividing.
                val nuevoStock = p.stock + l.cantidad
                // Costo promedio ponderado
                val nuevoCosto = if (nuevoStock > 0)
                    (p.stock * p.costoPromedio + l.cantidad * l.costo) / nuevoStock
                else l.costo
                db.productoDao().update(p.copy(stock = nuevoStock, costoPromedio = nuevoCosto))

                // Each line opens its own cost layer, full at the bought quantity and tagged with
                // the purchase id.
                db.inventarioDao().insertCapa(
                    CapaInventarioEntity(
                        productoId = l.productoId,
                        cantidadRestante = l.cantidad,
                        costoUnitario = l.costo,
                        fechaIngreso = System.currentTimeMillis(),
                        compraId = compraId
                    )
                )
                // The motivo carries the purchase id, for example COMPRA:42.
                db.inventarioDao().insertMovimiento(
                    MovimientoInventarioEntity(
                        productoId = l.productoId,
                        tipo = "ENTRADA",
                        cantidad = l.cantidad,
                        costoUnitario = l.costo,
                        motivo = "COMPRA:$compraId",
                        fecha = System.currentTimeMillis(),
                        usuarioId = user.id
                    )
                )
            }

            // Only the exact string CREDITO creates a payable, and its balance starts at the
            // invoice total. Without a due date, it falls due at now plus 30 days (2,592,000,000
            // ms).
            if (formaPago == "CREDITO") {
                db.cxpDao().insert(
                    CxpEntity(
                        compraId = compraId,
                        proveedorId = proveedorId,
                        total = total,
                        saldo = total,
                        vencimiento = vencimiento ?: System.currentTimeMillis() + 30L * 24 * 3600 * 1000,
                        fecha = System.currentTimeMillis()
                    )
                )
            }
            // This new purchase id is the transaction's result and what registrar returns.
            compraId
        }
    }
}

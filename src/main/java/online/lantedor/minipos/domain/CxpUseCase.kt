/*
 * Lists pending supplier payables and applies payments that lower a payable's balance.
 */
package online.lantedor.minipos.domain

import kotlinx.coroutines.flow.Flow

import online.lantedor.minipos.data.MiniDatabase
import online.lantedor.minipos.data.entities.CxpEntity

class CxpUseCase(private val db: MiniDatabase) {
    fun pendientes(): Flow<List<CxpEntity>> = db.cxpDao().observePendientes()

    suspend fun pagar(id: Long, monto: Double) {
        // Unknown ids are ignored. Overpaying clamps the balance at 0, and a balance of 0.01 or
        // less marks the payable paid.
        val c = db.cxpDao().findById(id) ?: return
        val nuevo = (c.saldo - monto).coerceAtLeast(0.0)
        db.cxpDao().update(c.copy(
            saldo = nuevo,
            estado = if (nuevo <= 0.01) "PAGADO" else "PENDIENTE",
            pagada = nuevo <= 0.01
        ))
    }
}

package online.lantedor.minipos.domain

import androidx.room.withTransaction
import kotlinx.coroutines.flow.Flow
import online.lantedor.minipos.core.SessionManager
import online.lantedor.minipos.data.MiniDatabase
import online.lantedor.minipos.data.entities.NotaEntity
import online.lantedor.minipos.data.entities.NotaItemEntity
import online.lantedor.minipos.dian.DianService

/** Notas crédito: registro local y emisión ante la DIAN. */
class NotaUseCase(
    private val db: MiniDatabase,
    private val dian: DianService,
    private val session: SessionManager
) {
    fun observe(): Flow<List<NotaEntity>> = db.notaDao().observeAll()

    /** Crea una nota crédito con un ítem sobre una venta y la manda a emitir. */
    suspend fun crearNotaCredito(
        ventaId: Long,
        motivo: String,
        productoId: Long,
        cantidad: Double,
        valor: Double
    ): Long {
        val user = session.requireUser()
        // Consecutive by count, with no padding: the third nota gets "NC-3".
        val numero = "NC-" + (db.notaDao().count() + 1)
        // The nota and its single item are written in one transaction, so neither is stored
        // without the other.
        val id = db.withTransaction {
            val notaId = db.notaDao().insertNota(
                NotaEntity(
                    tipo = "CREDITO",
                    numero = numero,
                    refVentaId = ventaId,
                    fecha = System.currentTimeMillis(),
                    usuarioId = user.id,
                    motivo = motivo,
                    total = valor
                )
            )
            db.notaDao().insertItems(listOf(
                NotaItemEntity(
                    notaId = notaId,
                    productoId = productoId,
                    cantidad = cantidad,
                    valor = valor
                )
            ))
            notaId
        }
        // Runs only after the transaction commits; if emission throws, the nota stays stored
        // locally.
        dian.emitirParaNota(id)
        return id
    }
}

package online.lantedor.minipos.domain

/** Resultado de una venta: número, estado de impresión y estado DIAN. */
data class VentaResult(
    val ventaId: Long,
    val numero: String,
    val printOk: Boolean,
    val printError: String?,
    val dianEstado: String
)

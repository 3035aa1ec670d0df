/*
 * Holds one sale line whose price already includes VAT; for example, a total of 119 at 19% gives
 * subtotal 100 and VAT 19.
 */
package online.lantedor.minipos.domain

data class CartLine(
    val productoId: Long,
    val codigo: String,
    val nombre: String,
    val precio: Double,
    val ivaPorcentaje: Double,
    val cantidad: Double
) {
    val total get() = precio * cantidad
    val subtotal get() = total / (1 + ivaPorcentaje / 100.0)
    val ivaValor get() = total - subtotal
}

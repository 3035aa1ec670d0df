/*
 * Turns a sale and its items into the lines JSON that PrinterBridge.imprimir encodes to ESC/POS:
 * header, item block, totals, an optional QR and a closing cut. Every entry goes into one
 * JSONArray through the local add helper or direct puts, so the printed order is the order of the
 * calls. The result carries the given width, which imprimir then keeps instead of the saved one.
 */
package online.lantedor.minipos.print

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import online.lantedor.minipos.data.entities.VentaEntity
import online.lantedor.minipos.data.entities.VentaItemEntity
import org.json.JSONArray
import org.json.JSONObject

/**
 * Construye el JSON textual que se convierte a ESC/POS al imprimir.
 * Formato:
 *   {"anchoMm":58,"lineas":[{"tipo":"align","valor":"center"},
 *     {"tipo":"texto","valor":"..."},{"tipo":"qr","valor":"CUFE"},
 *     {"tipo":"texto","valor":"A","negrita":true},{"tipo":"feed"},{"tipo":"corte"}]}
 */
object TicketBuilder {

    /**
     * Colombian peso currency format for every amount on the ticket.
     */
    private val money = NumberFormat.getCurrencyInstance(Locale("es", "CO"))
    /**
     * Day-first date and 24-hour time in the es-CO locale.
     */
    private val df = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale("es", "CO"))

    fun build(empresaNombre: String, nit: String, venta: VentaEntity,
              items: List<VentaItemEntity>, cliente: String, anchoMm: Int): String {
        val lineas = JSONArray()
        // Omits valor when empty except for texto, so add("separador") gives {"tipo":"separador"}
        // while an empty text line still carries "valor":""; negrita is written only when true.
        fun add(tipo: String, valor: String = "", negrita: Boolean = false) {
            val o = JSONObject().put("tipo", tipo)
            if (valor.isNotEmpty() || tipo == "texto") {
                o.put("valor", valor)
            }
            if (negrita) {
                o.put("negrita", true)
            }
            lineas.put(o)
        }

        add("align", "center")
        add("texto", empresaNombre, negrita = true)
        add("texto", "NIT: $nit")
        add("separador")
        add("align", "left")
        add("texto", "Doc: ${venta.numero}")
        // Date reads venta.fecha as epoch milliseconds.
        add("texto", df.format(Date(venta.fecha)))
        add("texto", "Cliente: $cliente")
        add("texto", "Pago: ${venta.formaPago}")
        add("separador")
        for (item in items) {
            // Each item takes two lines: quantity and name, then its indented total.
            add("texto", "${item.cantidad} x ${item.nombre}")
            add("texto", "  ${money.format(item.total)}")
        }
        add("separador")
        add("texto", "Subtotal ${money.format(venta.subtotal)}")
        add("texto", "IVA ${money.format(venta.iva)}")
        add("texto", "TOTAL ${money.format(venta.total)}", negrita = true)
        // Received amount and change are printed only for payment form CONTADO.
        if (venta.formaPago == "CONTADO") {
            add("texto", "Recibido ${money.format(venta.recibido)}")
            add("texto", "Cambio ${money.format(venta.cambio)}")
        }

        // The QR block appears only when the sale has a non-blank CUFE.
        if (!venta.cufe.isNullOrBlank()) {
            add("separador")
            add("align", "center")
            add("texto", "CUFE/CUDE")
            // Código QR con el CUFE/CUDE de la venta.
            lineas.put(JSONObject().put("tipo", "qr").put("valor", venta.cufe))
        }

        // Avance de papel antes del pie y del corte.
        add("feed")
        // This second feed carries a line count of 2, which add has no parameter for.
        lineas.put(JSONObject().put("tipo", "feed").put("lineas", 2))
        add("align", "center")
        add("texto", "Gracias por su compra")
        lineas.put(JSONObject().put("tipo", "corte"))

        return JSONObject()
            .put("anchoMm", anchoMm)
            .put("lineas", lineas)
            .toString()
    }
}

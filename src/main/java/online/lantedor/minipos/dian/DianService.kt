/*
 * Builds a simplified UBL invoice XML for a stored sale, derives a CUFE as a SHA-384 hex digest,
 * simulates sending it, and records the outcome. emitirParaVenta reads the sale, company and FE
 * config, items and customer, then passes the CUFE into buildXml and the XML into enviarSoap. It
 * stores an artifact row and then writes the state and CUFE back to the sale. emitirParaNota does
 * the same with a minimal credit note and touches no sale. procesarCola resends queued artifacts
 * and copies each new state onto any linked sale.
 */
package online.lantedor.minipos.dian

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

import kotlinx.coroutines.flow.Flow

import online.lantedor.minipos.data.MiniDatabase
import online.lantedor.minipos.data.entities.ConfigEmpresaEntity
import online.lantedor.minipos.data.entities.FeArtefactoEntity
import online.lantedor.minipos.data.entities.TerceroEntity
import online.lantedor.minipos.data.entities.VentaEntity
import online.lantedor.minipos.data.entities.VentaItemEntity

/**
 * Motor DIAN — genera XML UBL simplificado, calcula CUFE (SHA-384)
 * y simula el envío: en ambiente PRODUCCION (o PROD) el documento queda en CONTINGENCIA,
 * en los demás se marca como ACEPTADO.
 */
class DianService(private val db: MiniDatabase) {

    /**
     * Passes through the Flow from feDao's observeRecent, so collectors receive a new list each
     * time that query emits.
     */
    fun observeArtefactos(): Flow<List<FeArtefactoEntity>> = db.feDao().observeRecent()

    /**
     * Returns the state from the simulated send, or "ERROR" when no sale has this id, in which
     * case nothing is written.
     */
    suspend fun emitirParaVenta(ventaId: Long): String {
        val venta = db.ventaDao().findById(ventaId) ?: return "ERROR"
        val empresa = db.configDao().getEmpresa()
        val fe      = db.configDao().getFe()
        val items   = db.ventaDao().itemsOf(ventaId)
        // tercero may be null, and buildXml then fills in default customer values.
        val tercero = db.terceroDao().findById(venta.terceroId)

        // Without company config the CUFE is still computed, with "0" as the nit.
        val nit    = empresa?.nit ?: "0"
        val cufe   = calcularCufe(nit, venta.numero, venta.total, venta.fecha)
        val xml    = buildXml(venta, empresa, tercero, items, cufe)

        // With no FE config the environment defaults to "HAB", which enviarSoap treats as
        // non-production, so the result is ACEPTADO.
        val ambiente = fe?.ambiente ?: "HAB"
        val envio    = enviarSoap(xml, ambiente)

        db.feDao().insert(FeArtefactoEntity(
            ventaId       = ventaId,
            tipo          = venta.tipoDocumento,
            numero        = venta.numero,
            cufe          = cufe,
            xmlContent    = xml,
            estadoDian    = envio.estado,
            trackId       = envio.trackId,
            fecha         = System.currentTimeMillis(),
            errorMsg      = envio.error
        ))
        // The sale is updated after the artifact insert, so both rows end up with the same state
        // and CUFE.
        db.ventaDao().updateVenta(venta.copy(estadoDian = envio.estado, cufe = cufe))
        return envio.estado
    }

    /**
     * No note row is read: the CUFE hashes nit "0", "NC" plus the id, a zero total and the current
     * time, so emitting the same note in different seconds gives different CUFEs.
     */
    suspend fun emitirParaNota(notaId: Long): String {
        // Nota crédito: version mínima del XML UBL
        val cufe = calcularCufe("0", "NC$notaId", 0.0, System.currentTimeMillis())
        val xml  = """<?xml version="1.0"?><CreditNote><ID>NC-$notaId</ID><UUID>$cufe</UUID></CreditNote>"""
        val fe   = db.configDao().getFe()
        val ambiente = fe?.ambiente ?: "HAB"
        val envio    = enviarSoap(xml, ambiente)
        db.feDao().insert(FeArtefactoEntity(
            notaId        = notaId,
            tipo          = "NC",
            numero        = "NC-$notaId",
            cufe          = cufe,
            xmlContent    = xml,
            estadoDian    = envio.estado,
            trackId       = envio.trackId,
            fecha         = System.currentTimeMillis(),
            errorMsg      = envio.error
        ))
        // Only the artifact is written here.
        return envio.estado
    }

    /**
     * Counts the queued artifacts whose resend came back ACEPTADO; an empty queue returns 0.
     */
    suspend fun procesarCola(): Int {
        var ok = 0
        db.feDao().colaPendiente().forEach { a ->
            val fe  = db.configDao().getFe()
            val envio = enviarSoap(a.xmlContent, fe?.ambiente ?: "HAB")
            // Every resend gets a fresh trackId; CONTINGENCIA stores the error text, while
            // ACEPTADO sets errorMsg to null.
            db.feDao().update(a.copy(estadoDian = envio.estado, trackId = envio.trackId, errorMsg = envio.error))
            // State reaches a sale only when the artifact has a ventaId and that sale is still
            // found; note artifacts update only themselves.
            a.ventaId?.let { v -> db.ventaDao().findById(v)?.let { db.ventaDao().updateVenta(it.copy(estadoDian = envio.estado)) } }
            if (envio.estado == "ACEPTADO") ok++
        }
        return ok
    }

    data class EnvioResult(val estado: String, val trackId: String?, val error: String?)

    /**
     * The result depends only on ambiente, matched exactly and case-sensitively against
     * "PRODUCCION" and "PROD"; each call draws a new random UUID as trackId.
     */
    private fun enviarSoap(xml: String, ambiente: String): EnvioResult {
        val trackId = UUID.randomUUID().toString()
        return if (ambiente == "PRODUCCION" || ambiente == "PROD")
            EnvioResult("CONTINGENCIA", trackId, "Certificado/endpoint DIAN no configurado; documento en contingencia local")
        else
            EnvioResult("ACEPTADO", trackId, null) // homologación: aceptado automáticamente
    }

    /**
     * Joins nit, numero, the total with two US-locale decimals, the date in Bogota time to the
     * second, and a fixed suffix with pipes. The UTF-8 bytes are hashed, and each of the 48 digest
     * bytes is printed as two lowercase hex digits, giving 96 characters. For example, a total of
     * 1234.5 is hashed as "1234.50".
     */
    fun calcularCufe(nit: String, numero: String, total: Double, fecha: Long): String {
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        df.timeZone = TimeZone.getTimeZone("America/Bogota")
        val raw = "$nit|$numero|${String.format(Locale.US, "%.2f", total)}|${df.format(Date(fecha))}|MINIPOS"
        val md  = MessageDigest.getInstance("SHA-384")
        return md.digest(raw.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun buildXml(
        venta: VentaEntity,
        empresa: ConfigEmpresaEntity?,
        tercero: TerceroEntity?,
        items: List<VentaItemEntity>,
        cufe: String
    ): String {
        // IssueDate is the sale date in America/Bogota, the same instant and zone hashed into the CUFE.
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        df.timeZone = TimeZone.getTimeZone("America/Bogota")
        // Line IDs count from 1, and quantities and amounts print through plain string conversion;
        // only the item name is escaped.
        val lineas = items.mapIndexed { i, it -> """
            <InvoiceLine>
              <ID>${i+1}</ID>
              <InvoicedQuantity>${it.cantidad}</InvoicedQuantity>
              <LineExtensionAmount>${it.total}</LineExtensionAmount>
              <Item><Description>${it.nombre.escapeXml()}</Description></Item>
            </InvoiceLine>""".trimIndent() }.joinToString("\n")

        // Supplier fields are empty without company config, and the customer falls back to a fixed
        // id and "Consumidor final" when no tercero was found.
        return """
            <?xml version="1.0" encoding="UTF-8"?>
            <Invoice xmlns="urn:oasis:names:specification:ubl:schema:xsd:Invoice-2">
              <ProfileID>${venta.tipoDocumento}</ProfileID>
              <ID>${venta.numero}</ID>
              <UUID schemeID="CUFE-SHA384">$cufe</UUID>
              <IssueDate>${df.format(Date(venta.fecha))}</IssueDate>
              <AccountingSupplierParty>
                <Party>
                  <PartyTaxScheme><CompanyID>${empresa?.nit ?: ""}</CompanyID><RegistrationName>${empresa?.razonSocial?.escapeXml() ?: ""}</RegistrationName></PartyTaxScheme>
                </Party>
              </AccountingSupplierParty>
              <AccountingCustomerParty>
                <Party>
                  <PartyTaxScheme><CompanyID>${tercero?.nit ?: "222222222222"}</CompanyID><RegistrationName>${tercero?.razonSocial?.escapeXml() ?: "Consumidor final"}</RegistrationName></PartyTaxScheme>
                </Party>
              </AccountingCustomerParty>
              <LegalMonetaryTotal>
                <LineExtensionAmount>${venta.subtotal}</LineExtensionAmount>
                <TaxInclusiveAmount>${venta.total}</TaxInclusiveAmount>
                <PayableAmount>${venta.total}</PayableAmount>
              </LegalMonetaryTotal>
              <TaxTotal><TaxAmount>${venta.iva}</TaxAmount></TaxTotal>
              $lineas
            </Invoice>
        """.trimIndent()
    }

    /**
     * Ampersand is replaced first so the entities added afterwards are not escaped again; for
     * example "A&B<" becomes "A&amp;B&lt;".
     */
    private fun String.escapeXml() = this
        .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}

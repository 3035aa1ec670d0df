/*
 * Turns a JSON ticket into one ESC/POS byte array: encode reads the paper width to pick text
 * columns and raster width, writes a printer preamble, then walks the "lineas" array in order,
 * appending each entry's bytes to a shared buffer. The local helper cmd writes raw command bytes
 * and latin writes text folded to ASCII. QR entries are drawn by ZXing into a bitmap and sent as
 * raster bands. Alignment set by an "align" or "qr" entry stays in effect for every later line.
 */
package online.lantedor.minipos.print

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream

/**
 * Convierte la lista `lineas` de un ticket JSON (tipos texto/qr/separador/corte/feed/align)
 * a bytes ESC/POS.
 */
object EscPosFromJson {

    fun encode(ticket: JSONObject): ByteArray {
        val ancho = ticket.optInt("anchoMm", 58)
        // Any width of 80 mm or more uses 48 columns; everything narrower, including the 58
        // default, uses 32.
        val columnas = if (ancho >= 80) 48 else 32
        val maxDotsImagen = if (ancho >= 80) 576 else 384   // ancho imprimible en puntos
        val out = ByteArrayOutputStream()

        // Masking keeps only the low byte, so the vararg Int values write as single bytes.
        fun cmd(vararg b: Int) { b.forEach { out.write(it and 0xFF) } }
        fun latin(s: String): ByteArray {
            val sane = s.replace('\u00A0', ' ')
                .replace('á','a').replace('é','e').replace('í','i').replace('ó','o').replace('ú','u')
                .replace('ñ','n').replace('Á','A').replace('É','E').replace('Í','I').replace('Ó','O').replace('Ú','U').replace('Ñ','N')
            // Accented vowels and ñ become plain letters first; any remaining non-ASCII character
            // becomes "?", so the ISO-8859-1 encoding only ever emits 7-bit bytes.
            return sane.replace(Regex("[^\\x00-\\x7F]"), "?").toByteArray(Charsets.ISO_8859_1)
        }

        // Init, modo de caracteres y tabla de códigos 0.
        cmd(0x1B, 0x40)
        cmd(0x1C, 0x2E)
        cmd(0x1B, 0x74, 0x00)
        cmd(0x1B, 0x52, 0x00)
        cmd(0x1B, 0x4D, 0x00)
        cmd(0x1B, 0x33, 30)   // interlineado de 30 puntos
        cmd(0x1D, 0x21, 0x00)

        fun imprimirQrComoImagen(data: String) {
            val hints = mapOf(
                EncodeHintType.MARGIN to 2,
                EncodeHintType.CHARACTER_SET to "ISO-8859-1",
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M
            )
            // Blank data becomes a single space so ZXing still gets content to encode.
            val matriz = QRCodeWriter().encode(data.ifBlank { " " }, BarcodeFormat.QR_CODE, 0, 0, hints)
            val mw = matriz.width
            var escala = 6
            // Each module is drawn 6 dots wide, shrinking only while the image is too wide, with a
            // floor of 3; on 58 mm a 25-module matrix keeps 6 (150 dots), while a 77-module one
            // drops to 4 (308).
            while (mw * escala > maxDotsImagen && escala > 3) escala--
            val w = mw * escala
            val h = mw * escala
            // Rounds up to whole bytes: 150 dots give 19 bytes per row.
            val anchoBytes = (w + 7) / 8
            // GS v 0 (raster): el QR se imprime como imagen, enviada en bandas de hasta 24 líneas.
            fun imprimirBanda(yInicio: Int, alto: Int) {
                cmd(0x1D, 0x76, 0x30, 0x00, anchoBytes and 0xFF, 0x00, alto and 0xFF, 0x00)
                for (y in yInicio until (yInicio + alto)) {
                    val my = y / escala
                    for (xb in 0 until anchoBytes) {
                        var byte = 0
                        for (bit in 0 until 8) {
                            val x = xb * 8 + bit
                            val mx = x / escala
                            // Padding bits past the image width stay white.
                            val negro = x < w && mx < mw && my < mw && matriz.get(mx, my)
                            if (negro) byte = byte or (0x80 shr bit)
                        }
                        out.write(byte)
                    }
                }
            }
            val banda = 24
            var y0 = 0
            // With h = 150 this sends six 24-row bands and a final 6-row band.
            while (y0 < h) {
                val alto = minOf(banda, h - y0)
                imprimirBanda(y0, alto)
                y0 += alto
            }
            out.write(0x0A)
        }

        val lineas = ticket.optJSONArray("lineas") ?: JSONArray()
        for (i in 0 until lineas.length()) {
            val ln = lineas.optJSONObject(i) ?: continue
            when (ln.optString("tipo")) {
                "texto" -> {
                    val valor = ln.optString("valor")
                    if (ln.optBoolean("negrita")) cmd(0x1B, 0x45, 0x01)
                    cmd(0x1D, 0x21, 0x00)
                    // Long text wraps hard every columnas characters; an empty value still prints
                    // a blank line.
                    if (valor.isEmpty()) cmd(0x0A) else for (seg in valor.chunked(columnas)) { out.write(latin(seg)); cmd(0x0A) }
                    cmd(0x1B, 0x45, 0x00)
                }
                "align" -> {
                    val a = when (ln.optString("valor")) { "center" -> 1; "right" -> 2; else -> 0 }
                    cmd(0x1B, 0x61, a)
                }
                "qr" -> { cmd(0x1B, 0x61, 0x01); cmd(0x1C, 0x2E); cmd(0x1B, 0x74, 0x00); imprimirQrComoImagen(ln.optString("valor")); cmd(0x1B, 0x64, 0x02); cmd(0x1C, 0x2E) }
                "separador" -> out.write(latin("-".repeat(columnas) + "\n"))
                "corte" -> cmd(0x1D, 0x56, 0x41, 0x10)
                "feed" -> cmd(0x1B, 0x64, ln.optInt("lineas", 1).coerceIn(1, 10))
            }
        }
        return out.toByteArray()
    }
}

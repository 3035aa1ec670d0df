/*
 * Saves the current printer settings, then builds a fixed test ticket as JSON, sends it to the
 * container's printer and shows the outcome in the message state.
 */
package online.lantedor.minipos.ui.screens

import androidx.compose.runtime.MutableState
import online.lantedor.minipos.data.AppContainer
import org.json.JSONArray
import org.json.JSONObject

suspend fun printTestAction(
    container: AppContainer,
    printerTipoState: MutableState<String>, printerIdState: MutableState<String>, anchoState: MutableState<String>,
    cloudState: MutableState<String>, razonState: MutableState<String>, nitState: MutableState<String>,
    msgState: MutableState<String>,
) {
    // Save the current settings first; the result is not checked before printing.
    persist(container, printerTipoState, printerIdState, anchoState, cloudState, razonState, nitState)
    // Only an exact "80" selects 80 mm; any other value, empty included, gives 58.
    val ticket = JSONObject()
        .put("anchoMm", if (stateValue(anchoState) == "80") 80 else 58)
        .put("lineas", JSONArray()
            .put(JSONObject().put("tipo", "align").put("valor", "center"))
            .put(JSONObject().put("tipo", "texto").put("valor", "Mini POS - Prueba").put("negrita", true))
            .put(JSONObject().put("tipo", "separador"))
            .put(JSONObject().put("tipo", "texto").put("valor", "Si ve esto, la impresora esta OK"))
            .put(JSONObject().put("tipo", "feed").put("lineas", 2)))
        .toString()
    // The reply must parse as a JSON object, or the constructor throws JSONException.
    val r = JSONObject(container.printer.imprimir(ticket))
    // A reply without "ok" counts as a failure, and a missing "error" leaves the text after
    // "Error: " empty.
    setMessage(msgState, if (r.optBoolean("ok")) "Impresión enviada" else "Error: ${r.optString("error")}")
}

/*
 * Lists attached USB devices and bonded Bluetooth devices, saves the chosen printer in private
 * shared preferences, and sends ESC/POS bytes to it, answering each public call with a JSON
 * string. A print job enters through imprimir, which either encodes a lines object with
 * EscPosFromJson or decodes base64, then hands the bytes to enviar, which reads the stored tipo
 * and id to pick enviarUsb or enviarBt. Those stored keys are the shared state, so guardarConfig
 * must have saved a non-blank id before any print can succeed.
 */
package online.lantedor.minipos.print

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.util.Base64
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Impresión ESC/POS: listar dispositivos, elegir ruta
 * (USB/Bluetooth), almacén del JSON de ajustes ({tipo,id,anchoMm}) y envío de
 * bytes ESC/POS (JSON de líneas o base64) por Bluetooth RFCOMM o USB bulk.
 */
class PrinterBridge(private val ctx: Context) {

    /**
     * Holds the keys tipo, id and anchoMm, written by guardarConfig and read by leerConfigObj,
     * imprimir and enviar.
     */
    private val prefs = ctx.getSharedPreferences("mini_pos_printer", Context.MODE_PRIVATE)
    /**
     * Service UUID passed to both service-record socket attempts in enviarBt.
     */
    private val spp: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    /**
     * Each device entry holds the id that guardarConfig should store plus a display name; USB ids
     * use the same usbId format that enviarUsb later matches.
     */
    fun listar(): String {
        val usb = JSONArray()
        val mgr = ctx.getSystemService(Context.USB_SERVICE) as UsbManager
        for (d in mgr.deviceList.values) {
            // A device without a product name is labelled by its ids, e.g. vendor 1208 and product
            // 514 give "USB 1208:514".
            usb.put(JSONObject().put("id", usbId(d)).put("nombre", d.productName ?: "USB ${d.vendorId}:${d.productId}"))
        }
        val bt = JSONArray()
        try {
            val adapter = bluetoothAdapter()
            if (adapter != null) {
                // A null bonded set counts as empty; Bluetooth ids are MAC addresses, which
                // enviarBt passes to getRemoteDevice.
                for (d in adapter.bondedDevices ?: emptySet()) {
                    bt.put(JSONObject().put("id", d.address).put("nombre", "${d.name} (${d.address})"))
                }
            }
        } catch (_: SecurityException) {
            // Sin permiso de Bluetooth: se omiten los dispositivos emparejados.
        }
        return JSONObject()
            .put("usb", usb)
            .put("bluetooth", bt)
            .put("config", leerConfigObj())
            .toString()
    }

    /**
     * A missing tipo becomes "bluetooth" and a missing id an empty string, which later makes
     * enviar refuse to print.
     */
    fun guardarConfig(json: String): String {
        val o = JSONObject(json)
        // Only 80 is kept as a width; any other value, e.g. 76 or a missing anchoMm, is stored as
        // 58.
        prefs.edit()
            .putString("tipo", o.optString("tipo", "bluetooth"))
            .putString("id", o.optString("id"))
            .putInt("anchoMm", if (o.optInt("anchoMm", 58) == 80) 80 else 58)
            .apply()
        return JSONObject().put("ok", true).toString()
    }

    /**
     * Returns the defaults bluetooth, empty id and 58 for keys never saved.
     */
    fun leerConfigObj(): JSONObject =
        JSONObject()
            .put("tipo", prefs.getString("tipo", "bluetooth"))
            .put("id", prefs.getString("id", ""))
            .put("anchoMm", prefs.getInt("anchoMm", 58))

    /**
     * Accepts either an object with lineas, encoded here, or one carrying raw ESC/POS in
     * escposBase64 or bytesBase64; anything else returns an error JSON.
     */
    fun imprimir(ticketJson: String): String {
        val t = ticketJson.trim()
        // Input that is not an object after trimming, such as a bare base64 string or an array, is
        // rejected before parsing.
        if (!t.startsWith("{")) return err("Se espera JSON del ticket.")
        val o = JSONObject(t)
        // JSON con líneas: se codifica a ESC/POS.
        if (o.has("lineas")) {
            // A width given by the caller wins; otherwise the saved width is added before
            // encoding.
            if (!o.has("anchoMm")) o.put("anchoMm", prefs.getInt("anchoMm", 58))
            val bytes = EscPosFromJson.encode(o)
            // An encoding no longer than the init commands of an empty ticket has nothing to print.
            if (bytes.size <= EscPosFromJson.encode(JSONObject()).size) return err("JSON sin datos ESC/POS.")
            return enviar(bytes)
        }
        // Crudo ESC/POS en base64 → enviar.
        var b64 = o.optString("escposBase64")
        if (b64.isBlank()) b64 = o.optString("bytesBase64")
        if (b64.isBlank()) return err("JSON sin lineas ni escposBase64.")
        // Strips a data-URL prefix ending in "base64,"; without that marker the string is left
        // unchanged.
        b64 = b64.substringAfter("base64,")
        val bytes = Base64.decode(b64.replace("\\s".toRegex(), ""), Base64.DEFAULT)
        return enviar(bytes)
    }

    /**
     * Returns ok true only when the chosen transport finished without throwing, and turns any
     * exception into an error JSON with its message.
     */
    private fun enviar(bytes: ByteArray): String {
        if (bytes.isEmpty()) return err("No hay datos para imprimir.")
        val tipo = prefs.getString("tipo", "bluetooth")
        val id = prefs.getString("id", "").orEmpty()
        if (id.isBlank()) return err("Configure la impresora en Ajustes.")
        return try {
            // Only the exact tipo "usb" selects USB; any other stored value, including the
            // default, goes to Bluetooth.
            if (tipo == "usb") enviarUsb(id, bytes) else enviarBt(id, bytes)
            JSONObject().put("ok", true).toString()
        } catch (e: Exception) {
            err(e.message ?: "Error de impresión")
        }
    }

    private fun bluetoothAdapter(): BluetoothAdapter? =
        (ctx.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    /**
     * The device name part keeps two devices with equal vendor and product ids apart.
     */
    private fun usbId(d: UsbDevice): String = "${d.vendorId}:${d.productId}:${d.deviceName}"

    /**
     * Tries each socket factory in turn and returns after the first one that connects and writes
     * all bytes; a failure closes that socket and moves to the next.
     */
    @SuppressLint("MissingPermission")
    private fun enviarBt(mac: String, bytes: ByteArray) {
        val adapter = bluetoothAdapter() ?: throw IllegalStateException("Bluetooth no disponible")
        // Se cancela el escaneo en curso antes de conectar.
        if (adapter.isDiscovering) adapter.cancelDiscovery()
        val device: BluetoothDevice = adapter.getRemoteDevice(mac)
        // Varios intentos de socket:
        //  1) SPP insecure, 2) SPP seguro, 3) canal RFCOMM fijo 1 (Android oculta
        // la variante por canal de la SDK pública, accedemos por reflexión).
        val intentos: List<() -> BluetoothSocket> = listOf(
            { device.createInsecureRfcommSocketToServiceRecord(spp) },
            { device.createRfcommSocketToServiceRecord(spp) },
            {
                // If this hidden method cannot be found or invoked, the exception counts as a
                // failed attempt like any other.
                val m = device.javaClass.getMethod("createRfcommSocket", Int::class.javaPrimitiveType)
                m.invoke(device, 1) as BluetoothSocket
            },
        )
        // Keeps the most recent failure so its message can be reported once every attempt has
        // failed.
        var last: Exception? = null
        for (abrir in intentos) {
            var socket: BluetoothSocket? = null
            try {
                socket = abrir()
                socket.connect()
                val os = socket.outputStream
                // Envío en bloques con una pausa breve entre ellos para no
                // desbordar el búfer de la impresora.
                val chunk = 4096
                // E.g. 10000 bytes go as 4096, 4096 and 1808, each followed by a flush and a 15 ms
                // pause, so sending blocks the calling thread.
                var off = 0
                while (off < bytes.size) {
                    val n = minOf(chunk, bytes.size - off)
                    os.write(bytes, off, n)
                    os.flush()
                    Thread.sleep(15)
                    off += n
                }
                Thread.sleep(400) // margen para que la impresora vacíe su cola
                try { socket.close() } catch (_: Exception) {}
                return
            } catch (e: Exception) {
                last = e
                // socket is still null when the factory itself threw, so only an opened socket is
                // closed.
                try { socket?.close() } catch (_: Exception) {}
            }
        }
        throw IllegalStateException(last?.message ?: "No se conectó Bluetooth a $mac")
    }

    /**
     * Only checks USB permission and throws when it is missing, so the caller can ask the user to
     * retry.
     */
    private fun enviarUsb(id: String, bytes: ByteArray) {
        val mgr = ctx.getSystemService(Context.USB_SERVICE) as UsbManager
        val device = mgr.deviceList.values.firstOrNull { usbId(it) == id }
            ?: throw IllegalStateException("USB no encontrado.")
        if (!mgr.hasPermission(device)) {
            throw IllegalStateException("Autorice el USB y reintente.")
        }
        // Interfaz de clase impresora o, si no hay, la primera.
        val intf = (0 until device.interfaceCount).map { device.getInterface(it) }
            .firstOrNull { it.interfaceClass == UsbConstants.USB_CLASS_PRINTER }
            ?: (0 until device.interfaceCount).map { device.getInterface(it) }.first()
        // The interface falls back to index 0, and a device reporting no interfaces makes first()
        // throw, which enviar reports as an error.
        val ep = (0 until intf.endpointCount).map { intf.getEndpoint(it) }
            .firstOrNull { it.direction == UsbConstants.USB_DIR_OUT }
            ?: throw IllegalStateException("USB sin endpoint de salida")
        val conn = mgr.openDevice(device)
            ?: throw IllegalStateException("No se abrió el USB")
        try {
            // The true argument forces the claim, detaching a kernel driver that holds the
            // interface.
            conn.claimInterface(intf, true)
            var off = 0
            val chunk = 16384
            while (off < bytes.size) {
                val n = minOf(chunk, bytes.size - off)
                // off advances by the count actually sent, so a partial transfer resends the rest;
                // e.g. 40000 bytes need at least three calls of up to 16384 bytes, each with an
                // 8000 ms timeout.
                val sent = conn.bulkTransfer(ep, bytes, off, n, 8000)
                if (sent <= 0) throw IllegalStateException("Fallo al enviar USB")
                off += sent
            }
        } finally {
            // Runs even after a failed transfer, so the interface is released and the connection
            // closed in every case.
            try { conn.releaseInterface(intf) } catch (_: Exception) {}
            conn.close()
        }
    }

    private fun err(m: String): String = JSONObject().put("ok", false).put("error", m).toString()
}

/*
 * Creates and removes a demo stationery catalog in the Room database. activar first checks
 * estaActivo, then in one transaction inserts each name from PAPELERIA_100 as a product with a
 * derived code, barcode, price, cost and stock. Each product also gets a matching inventory layer
 * keyed by the new product id. desactivar counts the demo products, then deletes movements, layers
 * and products in that order within one transaction. Both methods return the number of demo
 * products.
 */
package online.lantedor.minipos.domain

import androidx.room.withTransaction
import online.lantedor.minipos.data.MiniDatabase
import online.lantedor.minipos.data.entities.CapaInventarioEntity
import online.lantedor.minipos.data.entities.ProductoEntity

/**
 * Datos de demostración reversibles: un catálogo de papelería de 100 artículos que se puede
 * crear y borrar en bloque.
 */
class DemoUseCase(private val db: MiniDatabase) {

    /** Genera el catálogo demo si no existe; devuelve cuántos productos hay (existentes o nuevos). */
    suspend fun activar(): Int {
        // Calling this again while demo data exists inserts nothing and only reports the current
        // count, so products are not duplicated.
        if (estaActivo()) return cantidad()
        // If any product or layer insert throws, the transaction leaves none of the new rows
        // behind.
        return db.withTransaction {
            // Read once, so every layer gets the same entry time.
            val ahora = System.currentTimeMillis()
            // The index i drives every derived value, and i + 1 is the 1-based number: i = 0
            // becomes DEMO-001 with a barcode ending in 00001.
            PAPELERIA_100.forEachIndexed { i, nombre ->
                val codigo = "DEMO-%03d".format(i + 1)
                // Rotates through the ten prices starting at index 1: DEMO-001 gets 1800.0,
                // DEMO-009 gets 21500.0, and DEMO-010 wraps to 1200.0.
                val precio = precios[(i + 1) % precios.size]
                // Math.round returns a Long, which is scaled back by 50.0. For 1800.0, 1080 / 50 =
                // 21.6 rounds to 22, giving 1100.0; for 1200.0, 14.4 rounds to 14, giving 700.0.
                val costo = Math.round(precio * 0.60 / 50.0) * 50.0
                // % and * bind left to right, so this is 15 + ((i + 1) % 10) * 5. DEMO-001 gets
                // 20.0, DEMO-009 gets 60.0 and DEMO-010 gets 15.0, so stock stays between 15 and
                // 60.
                val stock = 15.0 + (i + 1) % 10 * 5.0
                // The product must be inserted first, because its returned id is what links the
                // inventory layer below to it.
                val idProducto = db.productoDao().insert(
                    ProductoEntity(
                        codigo = codigo,
                        barras = "7709900%05d".format(i + 1),
                        nombre = nombre,
                        precio = precio,
                        impuestoIva = 19.0,
                        stock = stock,
                        costoPromedio = costo
                    )
                )
                // Capa inicial de inventario con el stock y el costo del producto demo.
                db.inventarioDao().insertCapa(
                    CapaInventarioEntity(
                        productoId = idProducto,
                        cantidadRestante = stock,
                        costoUnitario = costo,
                        fechaIngreso = ahora,
                        proveedor = "(demo)"
                    )
                )
            }
            // The result is the list size, not a count read back from the database.
            PAPELERIA_100.size
        }
    }

    /**
     * Borra todo el catálogo demo (movimientos, capas y productos) y devuelve cuántos productos
     * demo había.
     */
    suspend fun desactivar(): Int = db.withTransaction {
        // Counted before any deletion, since afterwards the query would report zero.
        val n = db.productoDao().countDemo()
        // Inventory rows are removed first, movements before layers, and the demo products go
        // last.
        db.inventarioDao().deleteMovimientosDemo()
        db.inventarioDao().deleteCapasDemo()
        db.productoDao().deleteDemo()
        n
    }

    /**
     * Demo mode has no flag of its own; it is inferred from whether any demo product is present.
     */
    suspend fun estaActivo(): Boolean = db.productoDao().countDemo() > 0

    suspend fun cantidad(): Int = db.productoDao().countDemo()

    // Precios que se rotan entre los productos demo; el costo es el 60 % del precio redondeado
    // al múltiplo de 50 más cercano.
    private val precios = doubleArrayOf(
        1200.0, 1800.0, 2500.0, 3500.0, 4900.0, 6500.0, 8900.0, 12500.0, 15900.0, 21500.0
    )

    companion object {
        // The list order fixes which code, price and stock each name receives, so reordering or
        // inserting names changes the demo data of every later item.
        val PAPELERIA_100 = listOf(
            "Cuaderno cosido 100 hojas","Cuaderno cosido 200 hojas","Cuaderno argollado 100 hojas",
            "Cuaderno argollado 200 hojas","Cuaderno cuadriculado 100 hojas","Cuaderno rayado 100 hojas",
            "Cuaderno mini de bolsillo","Cuaderno profesional 5 materias","Agenda 2027 ejecutiva",
            "Planeador mensual","Libreta espiral tapa dura","Bloc de notas tamaño carta",
            "Boligrafo negro punta fina","Boligrafo azul punta fina","Boligrafo rojo punta fina",
            "Boligrafo negro punta media","Boligrafo azul retractil","Boligrafo tinta gel negro",
            "Boligrafo tinta gel azul","Lapiz HB unidad","Lapiz 2B unidad","Lapiz de color caja x12",
            "Lapiz de color caja x24","Lapiz de color caja x36","Portaminas 0.5 mm","Portaminas 0.7 mm",
            "Minas 0.5 mm tubo","Minas 0.7 mm tubo","Borrador de nata pequeño","Borrador de nata grande",
            "Sacapuntas metalico","Sacapuntas con deposito","Regla plastica 30 cm","Regla plastica 15 cm",
            "Escuadra 45 grados","Escuadra 60 grados","Transportador 180 grados","Compas escolar",
            "Tijeras escolares punta roma","Tijeras de oficina","Pegante en barra pequeño",
            "Pegante en barra grande","Colbon 250 ml","Colbon 500 ml","Silicona liquida frasco",
            "Silicona en barra unidad","Cinta pegante transparente","Cinta pegante ancha",
            "Cinta de enmascarar","Cinta doble faz","Cinta decorativa","Marcador permanente negro",
            "Marcador permanente azul","Marcador permanente rojo","Marcador borrable negro",
            "Marcador borrable azul","Marcador de tablero rojo","Borrador de tablero acrilico",
            "Resaltador amarillo","Resaltador verde","Resaltador rosado","Resaltador naranja",
            "Corrector liquido","Corrector en cinta","Tinta china frasco","Rapidografo 0.5 mm",
            "Pinceles set x6","Tempera set x6 colores","Plastilina caja x12","Papel bond carta resma x500",
            "Papel bond oficio resma x500","Papel iris colores x100","Papel carbon x100","Papel regalo pliego",
            "Cartulina blanca pliego","Cartulina negra pliego","Cartulina de colores pliego",
            "Foamy pliego","Foamy con brillo pliego","Sobre manila carta","Sobre manila oficio",
            "Sobre blanco carta","Sobre burbujas pequeño","Carpeta plastica carta","Carpeta plastica oficio",
            "Carpeta AZ oficio","Legajador AZ carta","Ganchos legajadores paquete","Argollas plasticas paquete",
            "Grapadora estandar","Grapas 26/6 caja x5000","Perforadora 2 huecos","Clips estandar caja",
            "Clips mariposa caja","Chinches caja","Post-it 3x3","Post-it banderitas","Indice adhesivo",
            "Calculadora basica","Calculadora cientifica","Estuche escolar","Cartuchera doble cierre",
            "Bolsa de regalo mediana"
        ).take(100) // el catálogo demo es de 100 artículos (DEMO-001..DEMO-100)
    }
}

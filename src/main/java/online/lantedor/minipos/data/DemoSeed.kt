package online.lantedor.minipos.data

import online.lantedor.minipos.core.PasswordHasher
import online.lantedor.minipos.data.entities.CapaInventarioEntity
import online.lantedor.minipos.data.entities.ConfigEmpresaEntity
import online.lantedor.minipos.data.entities.ConfigFeEntity
import online.lantedor.minipos.data.entities.ProductoEntity
import online.lantedor.minipos.data.entities.TerceroEntity
import online.lantedor.minipos.data.entities.UsuarioEntity

/**
 * Datos DEMO que se crean solo si aún no hay usuarios (cada uno cambia su clave al primer ingreso):
 *   - Admin: admin@mini.local / Admin123!  (ADMIN)
 *   - Caja:  ventas@mini.local / Venta123! (VENTAS)
 *   - 5 productos con su capa de inventario inicial
 *   - 1 cliente consumidor final + 1 proveedor
 *   - config empresa + config FE
 */
object DemoSeed {
    /**
     * The only guard is the user count: if any user exists nothing is seeded, even when products
     * or config are missing.
     */
    suspend fun populate(db: MiniDatabase) {
        if (db.usuarioDao().count() > 0) return

        // Usuarios
        db.usuarioDao().insert(
            UsuarioEntity(email = "admin@mini.local", nombre = "Administrador", rol = "ADMIN",
                passwordHash = PasswordHasher.hash("Admin123!"), debeCambiarPassword = true)
        )
        // Passwords go through PasswordHasher so login verification matches. debeCambiarPassword is
        // true, so each must choose a new password at the first login.
        db.usuarioDao().insert(
            UsuarioEntity(email = "ventas@mini.local", nombre = "Cajero Demo", rol = "VENTAS",
                passwordHash = PasswordHasher.hash("Venta123!"), debeCambiarPassword = true)
        )

        // Terceros
        db.terceroDao().insert(
            TerceroEntity(tipo = "CLIENTE", razonSocial = "Consumidor final", nit = "222222222222",
                email = null, telefono = null)
        )
        db.terceroDao().insert(
            TerceroEntity(tipo = "PROVEEDOR", razonSocial = "Proveedor Demo SAS", nit = "900111222",
                email = "prov@demo.co", telefono = "3001112233")
        )

        // Productos + capa de inventario inicial
        val productos = listOf(
            ProductoEntity(codigo = "P001", barras = "7701001001001", nombre = "Cafe molido 250g",
                precio = 18500.0, impuestoIva = 19.0, stock = 40.0, costoPromedio = 11000.0),
            ProductoEntity(codigo = "P002", barras = "7701001001002", nombre = "Azucar 1kg",
                precio = 5200.0, impuestoIva = 5.0, stock = 80.0, costoPromedio = 3200.0),
            ProductoEntity(codigo = "P003", barras = "7701001001003", nombre = "Aceite 1L",
                precio = 12900.0, impuestoIva = 19.0, stock = 25.0, costoPromedio = 8500.0),
            ProductoEntity(codigo = "P004", barras = "7701001001004", nombre = "Gaseosa 400ml",
                precio = 3500.0, impuestoIva = 19.0, stock = 120.0, costoPromedio = 1800.0),
            ProductoEntity(codigo = "P005", barras = "7701001001005", nombre = "Pan tajado",
                precio = 4500.0, impuestoIva = 0.0, stock = 30.0, costoPromedio = 2500.0)
        )
        // Products and layers are inserted one by one with no transaction; a failure midway leaves
        // users and some products without the rest.
        for (p in productos) {
            // insert returns the generated row id, which links the inventory layer to its product.
            val id = db.productoDao().insert(p)
            // One layer per product holds the whole seeded stock at its average cost, so layers
            // and stock agree. For example, P001 gets one layer of 40.0 units at 11000.0 each.
            db.inventarioDao().insertCapa(
                CapaInventarioEntity(productoId = id, cantidadRestante = p.stock, costoUnitario = p.costoPromedio,
                    fechaIngreso = System.currentTimeMillis())
            )
        }

        // Config empresa
        db.configDao().upsertEmpresa(
            ConfigEmpresaEntity(id = 1, razonSocial = "Mi Pyme Demo", nit = "900123456", direccion = "Calle 1 # 2-3",
                telefono = "3100000000", email = "contacto@mipymedemo.co",
                regimen = "COMUN", cloudProvider = "GOOGLE_DRIVE")
        )

        // Config FE
        db.configDao().upsertFe(
            ConfigFeEntity(
                id = 1,
                tipoDocumentoDefault = "DE", ambiente = "HAB", prefijo = "SETT",
                rangoDesde = 1L, rangoHasta = 1000L, siguienteNumero = 1L,
                resolucion = "18760000001", testSetId = "",
                activo = true
            )
        )
    }
}

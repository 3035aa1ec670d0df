/*
 * Declares the Room database that holds sixteen entity tables and exposes one DAO per area through
 * abstract accessors that Room implements. Callers reach it only through getInstance, which builds
 * the database once and caches it, so every DAO obtained later works on the same database file.
 * Room checks the stored schema against these entities when it opens the file, so any entity
 * change has to come with a new version number.
 */
package online.lantedor.minipos.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import online.lantedor.minipos.data.dao.ArqueoDao
import online.lantedor.minipos.data.dao.CompraDao
import online.lantedor.minipos.data.dao.ConfigDao
import online.lantedor.minipos.data.dao.CxpDao
import online.lantedor.minipos.data.dao.FeDao
import online.lantedor.minipos.data.dao.InventarioDao
import online.lantedor.minipos.data.dao.NotaDao
import online.lantedor.minipos.data.dao.ProductoDao
import online.lantedor.minipos.data.dao.TerceroDao
import online.lantedor.minipos.data.dao.UsuarioDao
import online.lantedor.minipos.data.dao.VentaDao
import online.lantedor.minipos.data.entities.ArqueoEntity
import online.lantedor.minipos.data.entities.CapaInventarioEntity
import online.lantedor.minipos.data.entities.CompraEntity
import online.lantedor.minipos.data.entities.CompraItemEntity
import online.lantedor.minipos.data.entities.ConfigEmpresaEntity
import online.lantedor.minipos.data.entities.ConfigFeEntity
import online.lantedor.minipos.data.entities.CxpEntity
import online.lantedor.minipos.data.entities.FeArtefactoEntity
import online.lantedor.minipos.data.entities.MovimientoInventarioEntity
import online.lantedor.minipos.data.entities.NotaEntity
import online.lantedor.minipos.data.entities.NotaItemEntity
import online.lantedor.minipos.data.entities.ProductoEntity
import online.lantedor.minipos.data.entities.TerceroEntity
import online.lantedor.minipos.data.entities.UsuarioEntity
import online.lantedor.minipos.data.entities.VentaEntity
import online.lantedor.minipos.data.entities.VentaItemEntity

/**
 * Base de datos Room de la aplicación: usuarios, terceros, productos, ventas,
 * inventario FIFO, configuración, facturación electrónica, cuentas por pagar,
 * notas, compras y arqueos.
 */
@Database(
    entities = [UsuarioEntity::class, TerceroEntity::class, ProductoEntity::class,
                VentaEntity::class, VentaItemEntity::class, CapaInventarioEntity::class,
                MovimientoInventarioEntity::class, ConfigEmpresaEntity::class,
                ConfigFeEntity::class, FeArtefactoEntity::class,
                CxpEntity::class, NotaEntity::class, NotaItemEntity::class,
                CompraEntity::class, CompraItemEntity::class, ArqueoEntity::class],
    version = 6,
    exportSchema = false
)
/**
 * Declaring the converters on the database applies them to every entity and DAO here, for column
 * types that SQLite cannot store directly.
 */
@TypeConverters(Converters::class, MetodoListConverter::class)
abstract class MiniDatabase : RoomDatabase() {

    /**
     * Room generates each accessor, returning a DAO bound to this database instance rather than to
     * a new connection.
     */
    abstract fun usuarioDao(): UsuarioDao
    abstract fun terceroDao(): TerceroDao
    abstract fun productoDao(): ProductoDao
    abstract fun ventaDao(): VentaDao
    abstract fun inventarioDao(): InventarioDao
    abstract fun configDao(): ConfigDao
    abstract fun feDao(): FeDao
    abstract fun cxpDao(): CxpDao
    abstract fun notaDao(): NotaDao
    abstract fun compraDao(): CompraDao
    abstract fun arqueoDao(): ArqueoDao

    companion object {
        /**
         * Volatile makes the value written inside the synchronized block visible to threads that
         * read it on the lock-free fast path.
         */
        @Volatile private var INSTANCE: MiniDatabase? = null

        /** Singleton seguro ante concurrencia (un solo hilo crea la BD). */
        fun getInstance(context: Context): MiniDatabase = INSTANCE ?: synchronized(this) {
            // Second check under the lock: a thread that waited while another built the database
            // finds INSTANCE already set and returns it, so only one instance is built. The
            // application context is used so that the cached database does not hold an Activity
            // alive.
            INSTANCE ?: Room.databaseBuilder(
                context.applicationContext,
                MiniDatabase::class.java,
                "mini_pos.db"
            )
                .build()
                .also { INSTANCE = it }
        }
    }
}

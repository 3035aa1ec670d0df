/*
 * Builds every dependency eagerly, once, when the container is created, then starts seeding demo
 * data. Property initializers run top to bottom, so infrastructure comes first, then dian and
 * cloud, then the use cases that take them; moving a use case above something it receives would
 * hand it an uninitialized value. The same db, session, dian and printer instances are shared by
 * every use case that takes them.
 */
package online.lantedor.minipos.data

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import online.lantedor.minipos.cloud.CloudBackupService
import online.lantedor.minipos.cloud.ConfigurableFeBackupUploader
import online.lantedor.minipos.core.SessionManager
import online.lantedor.minipos.dian.DianService
import online.lantedor.minipos.domain.ArqueoUseCase
import online.lantedor.minipos.domain.AuthUseCase
import online.lantedor.minipos.domain.CatalogUseCase
import online.lantedor.minipos.domain.ComprasUseCase
import online.lantedor.minipos.domain.CxpUseCase
import online.lantedor.minipos.domain.DemoUseCase
import online.lantedor.minipos.domain.NotaUseCase
import online.lantedor.minipos.domain.VentaUseCase
import online.lantedor.minipos.print.PrinterBridge

class DefaultAppContainer(context: Context) : AppContainer {

    // Infra
    override val db: MiniDatabase = MiniDatabase.getInstance(context)
    override val session: SessionManager = SessionManager(context)
    override val printer: PrinterBridge = PrinterBridge(context)

    // Servicios dominio
    override val dian: DianService = DianService(db)

    // Uploader configurable para los respaldos.
    private val uploader = ConfigurableFeBackupUploader(context)

    /**
     * Shares the db with the other services and needs the uploader declared above it.
     */
    override val cloud: CloudBackupService = CloudBackupService(db, uploader)

    // Casos de uso (capa de dominio)
    override val auth: AuthUseCase = AuthUseCase(db, session)
    override val catalog: CatalogUseCase = CatalogUseCase(db)
    override val venta: VentaUseCase = VentaUseCase(db, dian, printer, session)
    override val arqueo: ArqueoUseCase = ArqueoUseCase(db, cloud, session)
    override val compras: ComprasUseCase = ComprasUseCase(db, session)
    override val cxp: CxpUseCase = CxpUseCase(db)
    override val notas: NotaUseCase = NotaUseCase(db, dian, session)
    override val demo: DemoUseCase = DemoUseCase(db)

    /**
     * Runs on the IO dispatcher without being awaited, so the container is usable before seeding
     * finishes and early reads may find empty tables.
     */
    init {
        // Sembrar el demo en background; no hace nada si ya hay usuarios.
        CoroutineScope(Dispatchers.IO).launch {
            DemoSeed.populate(db)
        }
    }
}

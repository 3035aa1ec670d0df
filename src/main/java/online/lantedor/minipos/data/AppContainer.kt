/*
 * Declares one object through which the app reaches its shared pieces: the database, the session,
 * the printer bridge, the dian and cloud services, and the use cases built over them. Callers
 * depend only on this interface, so an implementation chooses how each piece is built and wired.
 */
package online.lantedor.minipos.data

import online.lantedor.minipos.cloud.CloudBackupService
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

/**
 * Contenedor manual de dependencias.
 */
interface AppContainer {
    val db: MiniDatabase
    val session: SessionManager
    val auth: AuthUseCase
    val catalog: CatalogUseCase
    val venta: VentaUseCase
    val arqueo: ArqueoUseCase
    val compras: ComprasUseCase
    val cxp: CxpUseCase
    val notas: NotaUseCase
    val demo: DemoUseCase
    val printer: PrinterBridge
    val dian: DianService
    val cloud: CloudBackupService
}

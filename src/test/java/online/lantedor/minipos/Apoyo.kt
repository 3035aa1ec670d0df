package online.lantedor.minipos

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import online.lantedor.minipos.data.MiniDatabase

/** La app de la prueba, una vez que DemoSeed terminó (config FE es lo último que siembra). */
fun appSembrada(): MiniPosApp {
    val app = ApplicationProvider.getApplicationContext<MiniPosApp>()
    val limite = System.currentTimeMillis() + 20_000
    while (runBlocking { app.container.db.configDao().getFe() } == null) {
        check(System.currentTimeMillis() < limite) { "DemoSeed no terminó" }
        Thread.sleep(20)
    }
    return app
}

/** Robolectric conserva los estáticos entre pruebas: la siguiente app abre su propia base. */
fun olvidarBase() {
    MiniDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}

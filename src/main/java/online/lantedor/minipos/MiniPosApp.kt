/*
 * Creates the shared DefaultAppContainer in onCreate; reading container earlier throws
 * UninitializedPropertyAccessException, and only this class can reassign it.
 */
package online.lantedor.minipos

import android.app.Application

import online.lantedor.minipos.data.AppContainer
import online.lantedor.minipos.data.DefaultAppContainer

class MiniPosApp : Application() {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = DefaultAppContainer(this)
    }
}

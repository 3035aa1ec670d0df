/*
 * Keeps the signed-in user in private SharedPreferences and mirrors it in a StateFlow for
 * observers. The flow starts from the stored values, login writes both the prefs and the flow, and
 * logout clears both.
 */
package online.lantedor.minipos.core

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Sesión persistida del usuario autenticado. */
class SessionManager(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("mini_pos_session", Context.MODE_PRIVATE)

    /**
     * Restored while the object is being built, so prefs must be declared above this line or
     * restore would read it uninitialized.
     */
    private val _user = MutableStateFlow<SessionUser?>(restore())
    val user: StateFlow<SessionUser?> = _user.asStateFlow()

    fun login(u: SessionUser) {
        prefs.edit()
            .putLong("id", u.id)
            .putString("email", u.email)
            .putString("nombre", u.nombre)
            .putString("rol", u.rol)
            .apply()
        // The prefs write is asynchronous through apply, but the flow changes at once.
        _user.value = u
    }

    fun logout() {
        prefs.edit().clear().apply()
        _user.value = null
    }

    fun requireUser(): SessionUser =
        _user.value ?: error("Sesión no iniciada")

    private fun restore(): SessionUser? {
        val id = prefs.getLong("id", -1L)
        // A missing id reads as -1, meaning no session; any stored id below zero also counts as
        // none.
        if (id < 0) return null
        return SessionUser(
            id = id,
            email = prefs.getString("email", "") ?: "",
            nombre = prefs.getString("nombre", "") ?: "",
            rol = prefs.getString("rol", "") ?: ""
        )
    }
}

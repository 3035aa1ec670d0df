/*
 * Logs users in against the stored user rows, keeping a failed-attempt counter and lock-until
 * timestamp on each row. On success it resets both and passes a SessionUser to the SessionManager.
 * It also logs out, changes passwords and creates users. Emails are trimmed and lowercased both
 * when stored and when looked up, so the two match.
 */
package online.lantedor.minipos.domain

import online.lantedor.minipos.core.PasswordHasher
import online.lantedor.minipos.core.SessionManager
import online.lantedor.minipos.core.SessionUser
import online.lantedor.minipos.data.MiniDatabase
import online.lantedor.minipos.data.entities.UsuarioEntity

class AuthUseCase(
    private val db: MiniDatabase,
    private val session: SessionManager
) {
    suspend fun login(email: String, password: String): Result<SessionUser> {
        val dao = db.usuarioDao()
        val u = dao.findByEmail(email.trim().lowercase())
            ?: return Result.failure(IllegalArgumentException("Usuario o clave incorrectos"))
        if (!u.activo) return Result.failure(IllegalStateException("Usuario inactivo"))
        val blocked = u.bloqueadoHasta
        // A lock only applies while its timestamp is in the future; once it passes, login is tried
        // again.
        if (blocked != null && blocked > System.currentTimeMillis()) {
            return Result.failure(IllegalStateException("Usuario bloqueado temporalmente"))
        }
        if (PasswordHasher.verify(password, u.passwordHash)) {
            dao.update(u.copy(intentosFallidos = 0, bloqueadoHasta = null))
            val su = SessionUser(u.id, u.email, u.nombre, u.rol)
            session.login(su)
            return Result.success(su)
        } else {
            // After 5 failed attempts the account is locked for 15 minutes
            val fails = u.intentosFallidos + 1
            // Example: with 4 stored failures this one makes 5, so the lock ends now plus 900000
            // ms. The counter is only reset on success, so after the lock expires a single further
            // miss (6) locks again.
            val block = if (fails >= 5) System.currentTimeMillis() + 15 * 60_000L else null
            dao.update(u.copy(intentosFallidos = fails, bloqueadoHasta = block))
            return Result.failure(IllegalArgumentException("Usuario o clave incorrectos"))
        }
    }

    fun logout() = session.logout()

    suspend fun cambiarPassword(userId: Long, nueva: String) {
        val dao = db.usuarioDao()
        // An unknown id returns without any change; a found user also loses the
        // must-change-password flag.
        val u = dao.findById(userId) ?: return
        dao.update(u.copy(passwordHash = PasswordHasher.hash(nueva), debeCambiarPassword = false))
    }

    suspend fun crearUsuario(email: String, nombre: String, rol: String, password: String): Long {
        val dao = db.usuarioDao()
        return dao.insert(UsuarioEntity(email = email.trim().lowercase(), nombre = nombre, rol = rol, passwordHash = PasswordHasher.hash(password)))
    }
}

package online.lantedor.minipos.core

/** Usuario autenticado en memoria / sesión. */
data class SessionUser(
    val id: Long,
    val email: String,
    val nombre: String,
    val rol: String // ADMIN | VENTAS
)

/*
 * Hashes and checks passwords with bcrypt, so stored hashes and login checks use one format.
 */
package online.lantedor.minipos.core

import at.favre.lib.crypto.bcrypt.BCrypt

/** Hash bcrypt para contraseñas. */
object PasswordHasher {
    /**
     * Cost factor 10 with a fresh salt per call, so equal inputs give different hashes.
     */
    fun hash(plain: String): String =
        BCrypt.withDefaults().hashToString(10, plain.toCharArray())

    fun verify(plain: String, hash: String): Boolean =
        BCrypt.verifyer().verify(plain.toCharArray(), hash).verified
}

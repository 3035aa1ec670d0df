/*
 * Mirrors each upload into a file under the app's external files directory, nested by provider id
 * and remote folder, and returns that file's absolute path.
 */
package online.lantedor.minipos.cloud

import android.content.Context

import java.io.File

/**
 * Writes provider-shaped folder structure to app-external storage.
 */
class LocalMirrorUploader(
    private val context: Context,
    override val providerId: String
) : FeBackupUploader {
    override val isConfigured: Boolean = true

    override suspend fun upload(
        remoteFolder: String,
        fileName: String,
        content: ByteArray
    ): Result<String> = try {
        val root = File(context.getExternalFilesDir(null), "cloud_backup/$providerId/$remoteFolder")
        if (!root.exists()) root.mkdirs()
        val file = File(root, fileName)
        file.writeBytes(content)
        Result.success(file.absolutePath)
    } catch (e: Exception) {
        // Any exception while creating folders or writing becomes a failed Result, so callers
        // record an error instead of crashing.
        Result.failure(e)
    }
}

package online.lantedor.minipos.cloud

/** Uploads electronic document artifacts to a cloud provider (Drive/OneDrive). */
interface FeBackupUploader {
    val providerId: String
    val isConfigured: Boolean

    /**
     * Failures come back as Result.failure; success holds where the file landed.
     */
    suspend fun upload(
        remoteFolder: String,
        fileName: String,
        content: ByteArray
    ): Result<String>
}

package online.lantedor.minipos.cloud

import android.content.Context

/** Picks the backup uploader for a provider name; both providers currently mirror to local storage. */
class ConfigurableFeBackupUploader(context: Context) {
    private val drive = LocalMirrorUploader(context, "GOOGLE_DRIVE")
    private val oneDrive = LocalMirrorUploader(context, "ONEDRIVE")

    /**
     * Case-insensitive match on ONEDRIVE; any other name, including blank, falls back to Drive.
     */
    fun forProvider(provider: String): FeBackupUploader =
        if (provider.uppercase() == "ONEDRIVE") oneDrive else drive
}

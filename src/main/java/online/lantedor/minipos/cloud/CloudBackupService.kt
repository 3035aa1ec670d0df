package online.lantedor.minipos.cloud

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import online.lantedor.minipos.data.MiniDatabase

/**
 * Uploads the FE XML artifacts pending backup in a time range into a per-day folder
 * of the chosen provider, followed by a manifest file.
 */
class CloudBackupService(
    private val db: MiniDatabase,
    private val uploaderFactory: ConfigurableFeBackupUploader
) {
    suspend fun subirArtefactosDelDia(
        from: Long,
        to: Long,
        provider: String
    ): UploadSummary {
        val arts = db.feDao().pendientesRespaldo(from, to)
        // An empty range returns early, so no folder or manifest is written.
        if (arts.isEmpty()) {
            return UploadSummary(0, 0, emptyList())
        }
        val uploader = uploaderFactory.forProvider(provider)
        // The day comes from `from` in the device time zone, so a range spanning midnight lands
        // entirely in the first day's folder.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            .format(Date(from))
        val folder = "MiniFE/$day"
        var ok = 0
        val errors = arrayListOf<String>()
        for (a in arts) {
            val name = "${a.tipo}_${a.numero}.xml"
            val bytes = a.xmlContent.toByteArray(Charsets.UTF_8)
            val up = uploader.upload(folder, name, bytes)
            // Only successful uploads get respaldadoEnNubeAt stamped, so failed documents stay pending
            // for the next run.
            up.fold(
                onSuccess = {
                    db.feDao().update(a.copy(respaldadoEnNubeAt = System.currentTimeMillis()))
                    ok++
                },
                onFailure = { errors.add("${a.numero}: ${it.message}") }
            )
        }
        // The manifest's own Result is ignored and never counted in the summary.
        uploader.upload(
            folder,
            "_manifest.txt",
            "docs=${arts.size} ok=$ok provider=$provider\n".toByteArray()
        )
        return UploadSummary(arts.size, ok, errors)
    }
}

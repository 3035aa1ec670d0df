/*
 * Holds attempted and uploaded counts plus one error string per failed upload.
 */
package online.lantedor.minipos.cloud

data class UploadSummary(
    val total: Int,
    val ok: Int,
    val errors: List<String>
)

package online.lantedor.minipos.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Documento electrónico (venta o nota) con su XML y su estado ante la DIAN. Las columnas y su orden
 * son los que lee y escribe FeDao_Impl.
 */
@Entity(tableName = "fe_artefactos")
data class FeArtefactoEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val ventaId: Long? = null,
    val notaId: Long? = null,
    val tipo: String,
    val numero: String,
    val cufe: String? = null,
    val xmlContent: String,
    val pdfPath: String? = null,
    val estadoDian: String,
    val trackId: String? = null,
    val fecha: Long,
    val respaldadoEnNubeAt: Long? = null,
    val errorMsg: String? = null
)

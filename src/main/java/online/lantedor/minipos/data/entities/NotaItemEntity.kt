package online.lantedor.minipos.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Ítem de una nota. */
@Entity(tableName = "nota_items")
data class NotaItemEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val notaId: Long,
    val productoId: Long,
    val cantidad: Double,
    val valor: Double
)

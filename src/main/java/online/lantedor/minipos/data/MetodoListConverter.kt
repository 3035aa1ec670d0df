package online.lantedor.minipos.data

import androidx.room.TypeConverter

/** Lista de métodos de pago guardada como texto separado por comas. */
class MetodoListConverter {
    @TypeConverter
    fun fromList(metodos: List<String>?): String? = metodos?.joinToString(",")
}

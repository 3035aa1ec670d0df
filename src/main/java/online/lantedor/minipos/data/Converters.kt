package online.lantedor.minipos.data

import androidx.room.TypeConverter
import java.util.Date

/** Conversores generales de Room. */
class Converters {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? = value?.let { Date(it) }
}

package app.asr.sdk.core.internal.util

import com.google.gson.Gson
import com.google.gson.JsonParseException

object JsonUtil {
    private val gson = Gson()

    /** Null when the JSON is malformed or does not fit the class. */
    fun <T> fromJson(json: String, clazz: Class<T>): T? = try {
        gson.fromJson(json, clazz)
    } catch (e: JsonParseException) {
        null
    }

    fun toJson(src: Any): String = gson.toJson(src)
}

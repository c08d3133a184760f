/*
 * Turns a JSON scalar into a Date: a number as epoch milliseconds, anything else as text in a
 * fixed pattern.
 */
package com.valtabex.android.common.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Gson日期解析：数字按毫秒时间戳，字符串按"yyyy-MM-dd HH:mm:ss"
 */
class DateDeserializer : JsonDeserializer<Date> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date {
        // asJsonPrimitive throws for JSON objects and arrays, so only scalars reach the branches.
        val primitive = json.asJsonPrimitive
        return if (primitive.isNumber) {
            Date(primitive.asLong)
        } else {
            // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
            // The pattern uses the default time zone, and text in another form throws
            // ParseException.
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(primitive.asString)!!
        }
    }
}

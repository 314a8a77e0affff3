/*
 * Holds one shared Jackson ObjectMapper with Kotlin support, for reuse across the app.
 */
package com.altatix.client

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

/** The app's shared Jackson mapper, with the Kotlin module. */
object Json {
    val mapper: ObjectMapper = jacksonObjectMapper()
}

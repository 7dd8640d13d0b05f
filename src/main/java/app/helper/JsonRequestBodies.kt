/*
 * Wraps a string as an OkHttp request body typed as UTF-8 JSON.
 */
package app.helper

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

fun jsonRequestBody(body: String): RequestBody = body.toRequestBody("application/json;charset=UTF-8".toMediaType())

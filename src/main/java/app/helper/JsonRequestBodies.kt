package app.helper

import Y7.B_2
import Y7.x_2

/**
 * Every body built here is sent with a JSON content type and UTF-8 charset.
 */
fun jsonRequestBody(body: String): B_2 = B_2.a.c(body, x_2.e.b("application/json;charset=UTF-8"))

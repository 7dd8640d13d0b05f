package constant

import D5.g_2
import P5.K_2
import Y4.G_2

/**
 * Payload is always null; a(module) supplies the type for it.
 */
class NullValue : g_2<Any?>(null) {
    override fun a(module: G_2): K_2 =
        module.n().J()
}

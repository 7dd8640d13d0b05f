package constant

import D5.g_2
import P5.K_2
import Y4.G_2

class StringValue(value: String) : g_2<String>(value) {
    override fun a(module: G_2): K_2 =
        module.n().W()

    /**
     * If b() gives abc, the text is "abc", quotes included.
     */
    override fun toString(): String = "\"${b()}\""
}

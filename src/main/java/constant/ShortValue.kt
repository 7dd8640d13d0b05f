package constant

import D5.o_2
import P5.K_2
import Y4.G_2

class ShortValue(value: Short) : o_2<Short>(value) {
    override fun a(module: G_2): K_2 =
        module.n().T()

    /**
     * If b() gives 7, the text is 7.toShort().
     */
    override fun toString(): String = "${b()}.toShort()"
}

package constant

import D5.z_2
import P5.C_2
import Y4.G_2

class UByteValue(value: Byte) : z_2<Byte>(value) {
    /**
     * A null lookup result falls back to NOT_FOUND_UNSIGNED_TYPE labelled UByte.
     */
    override fun a(module: G_2): C_2 =
        Y4.x_2.a(module, V4.j_2.a_2.y0)?.p()
            ?: R5.k_2.d(R5.j_2.NOT_FOUND_UNSIGNED_TYPE, "UByte")

    override fun toString(): String = "${b()}.toUByte()"
}

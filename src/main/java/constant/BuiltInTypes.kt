package constant

import P5.K_2
import Y4.G_2

/**
 * Builds a fresh four-element list on every call, in this order.
 */
fun G_2.getBuiltInTypes(): Collection<K_2> = listOf(
    n().D(),
    n().F(),
    n().t(),
    n().T()
)

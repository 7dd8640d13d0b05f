/*
 * Compares values in reversed natural order by swapping the operands. Reversing it yields
 * NaturalOrder.
 */
package comparison

internal object ReverseNaturalOrder : Comparator<Comparable<Any?>> {
    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int = b.compareTo(a)
    override fun reversed(): Comparator<Comparable<Any?>> = NaturalOrder
}

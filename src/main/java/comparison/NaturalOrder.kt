package comparison

/**
 * A comparator that compares values in their natural order.
 */
internal object NaturalOrder : Comparator<Comparable<Any?>> {
    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int = a.compareTo(b)
    /**
     * Reversing returns the shared ReverseNaturalOrder singleton rather than a new wrapper.
     */
    override fun reversed(): Comparator<Comparable<Any?>> = ReverseNaturalOrder
}

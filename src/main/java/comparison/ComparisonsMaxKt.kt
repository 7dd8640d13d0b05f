package comparison

/**
 * Returns the greater of two values.
 * If values are equal, returns the first one.
 */
fun <T : Comparable<T>> maxOf(a: T, b: T): T {
    // Ties keep a, which matters when equal values are distinct objects.
    return if (a >= b) a else b
}

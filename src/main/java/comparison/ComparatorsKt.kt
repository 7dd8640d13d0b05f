/*
 * Orders values by a list of selectors. Each selector extracts a nullable Comparable from both
 * values, with nulls first. The first nonzero result decides.
 */
package comparison

fun <T> selectorComparator(vararg selectors: (T) -> Comparable<*>?): Comparator<T> {
    // At least one selector is required; otherwise an IllegalArgumentException is thrown.
    require(selectors.size > 0)
    return Comparator { a: T, b: T ->
        compareWithSelectors(a, b, selectors)
    }
}

// -----------------------------------------------------------------------
// 工具：比较可空对象（null 排在最前）
fun compareNullable(a: Comparable<*>?, b: Comparable<*>?): Int {
    // The same reference, including both being null, counts as equal.
    if (a === b) return 0
    if (a == null) return -1
    if (b == null) return 1
    // Values returned by the same selector must be comparable with each other, or the cast fails
    // at runtime.
    return (a as Comparable<Any?>).compareTo(b)
}

// -----------------------------------------------------------------------
fun <T> compareBy(a: T, b: T, vararg selectors: (T) -> Comparable<*>?): Int {
    require(selectors.size > 0)

    return compareWithSelectors(a, b, selectors)
}

private fun <T> compareWithSelectors(
    a: T,
    b: T,
    selectors: Array<out (T) -> Comparable<*>?>
): Int {
    // 依次比较
    for (selector in selectors) {
        val av = selector.invoke(a)
        val bv = selector.invoke(b)
        val cmp = compareNullable(av, bv)
        // For example, with selectors age then name, ages 30 and 30 give 0, and then "Ann" versus
        // "Bob" gives a negative result.
        if (cmp != 0) return cmp
    }
    return 0
}

fun <T : Comparable<T>> naturalOrder(): Comparator<T> {
    return NaturalOrder as Comparator<T>
}

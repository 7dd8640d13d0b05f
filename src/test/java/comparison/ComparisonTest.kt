/*
 * Tests the comparison helpers in this package: a comparator built from several selectors, a
 * null-first compare, compareBy with a selector, a maxOf that keeps the first value on ties, and a
 * natural order whose reversal can be undone.
 */
package comparison

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ComparisonTest {
    @Test
    fun selectorsDecideInOrderWithNullFirstAndNeedAtLeastOne() {
        // Selectors are tried in order, and a later one decides only when the earlier ones tie.
        val byFirstThenSecond = selectorComparator<Pair<String?, Int>>({ it.first }, { it.second })
        val sorted = listOf("b" to 1, null to 5, "a" to 2, "a" to 1).sortedWith(byFirstThenSecond)
        // null comes first; "a" to 1 and "a" to 2 tie on the first selector, so the second one
        // orders them.
        assertEquals(listOf(null to 5, "a" to 1, "a" to 2, "b" to 1), sorted)
        assertEquals(-1, compareNullable(null, 1))
        // The selector compares lengths, so "ab", with length 2, comes after "b", with length 1.
        assertTrue(compareBy("ab", "b", { s: String -> s.length }) > 0)
        try {
            // A comparator with no selectors is rejected with IllegalArgumentException.
            selectorComparator<String>()
            throw AssertionError("expected IllegalArgumentException")
        } catch (expected: IllegalArgumentException) {
        }
    }

    @Test
    fun maxOfKeepsTheFirstOnTiesAndNaturalOrderReverses() {
        assertEquals("b", maxOf("a", "b"))
        val first = String(charArrayOf('x'))
        // Two equal but separate strings are built, so assertSame shows that on a tie maxOf
        // returns the first argument.
        assertSame(first, maxOf(first, String(charArrayOf('x'))))
        val order = naturalOrder<Int>()
        assertTrue(order.compare(1, 2) < 0)
        assertTrue(order.reversed().compare(1, 2) > 0)
        // Reversing twice gives back the same comparator object, not a new one that only behaves
        // the same.
        assertSame(order, order.reversed().reversed())
    }
}

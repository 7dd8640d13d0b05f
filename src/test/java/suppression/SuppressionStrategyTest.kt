/*
 * Checks that SuppressionStrategy and SuppressibleThrowableHelper, each used through an empty
 * anonymous subclass, attach a suppressed exception to the same cause in call order, and that the
 * helper's strategy gives nextInt(10) within 0 until 10.
 */
package suppression

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import util.throwable.SuppressibleThrowableHelper

// Under Robolectric: outside it, the SDK lookup would leave android.os.Build broken for later tests.
@RunWith(RobolectricTestRunner::class)
class SuppressionStrategyTest {
    @Test
    fun bothStrategiesAttachTheSuppressedException() {
        val cause = IllegalStateException("cause")
        val first = RuntimeException("first")
        val second = RuntimeException("second")
        object : SuppressionStrategy() {}.addSuppressed(cause, first)
        object : SuppressibleThrowableHelper() {}.addSuppressed(cause, second)
        // The order is first then second, matching the order of the two calls above.
        assertArrayEquals(arrayOf<Throwable>(first, second), cause.suppressed)
        assertTrue(object : SuppressibleThrowableHelper() {}.createStrategy().nextInt(10) in 0 until 10)
    }
}

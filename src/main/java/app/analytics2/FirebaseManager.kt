package app.analytics2

/**
 * Firebase start-up state, asked before the process exits. Firebase starts with the application,
 * on the main thread, so nothing is still initialising when a page closes.
 */
object FirebaseManager {
    @JvmStatic
    fun isInitializing(): Boolean = false
}

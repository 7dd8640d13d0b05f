package network

/**
 * The page's HTTP helper, released when a scan page closes. Each request builds its own client
 * (app.net.ClientFactory), so no connection outlives its call and release has nothing left to close.
 */
class HttpRequestUtils private constructor() {
    fun release() {
    }

    companion object {
        private val instance = HttpRequestUtils()

        @JvmStatic
        fun getInstance(): HttpRequestUtils = instance
    }
}

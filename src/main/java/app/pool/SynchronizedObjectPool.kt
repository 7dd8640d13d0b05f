/*
 * Wraps acquire and release in one lock, so threads can share a single pool.
 */
package app.pool

open class SynchronizedObjectPool(maxPoolSize: Int) : ObjectPool(maxPoolSize) {
    /**
     * A private lock object means outside code cannot hold the pool's lock.
     */
    private val lock = Any()

    override fun acquire(): Any? {
        synchronized(lock) {
            return super.acquire()
        }
    }

    override fun release(instance: Any): Boolean {
        synchronized(lock) {
            return super.release(instance)
        }
    }
}

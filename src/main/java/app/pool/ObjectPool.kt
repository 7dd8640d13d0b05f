/*
 * Keeps up to a fixed number of released objects in an array used as a stack, so acquire hands
 * back the most recently released one, or null when empty. release rejects an object already in
 * the pool by identity and returns false once the pool is full.
 */
package app.pool

import androidx.core.util.Pools

open class ObjectPool(maxPoolSize: Int) : Pools.Pool<Any> {
    /**
     * Slots from 0 to size-1 hold pooled objects, and every higher slot is null.
     */
    private val pool: Array<Any?>
    private var size: Int = 0

    init {
        if (maxPoolSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        pool = arrayOfNulls(maxPoolSize)
    }

    override fun acquire(): Any? {
        if (size > 0) {
            val index = size - 1
            val value = pool[index]
            // Clearing the slot drops the pool's reference, so the returned object is held only by
            // the caller.
            pool[index] = null
            size -= 1
            return value
        }
        return null
    }

    /**
     * Scans only the filled slots with identity comparison, so equal but distinct objects are not
     * counted as duplicates.
     */
    private operator fun contains(instance: Any): Boolean {
        for (i in 0 until size) {
            if (pool[i] === instance) {
                return true
            }
        }
        return false
    }

    /**
     * For example, with a max size of 2 and two objects stored, a third release returns false and
     * the object is not kept.
     */
    override fun release(instance: Any): Boolean {
        if (contains(instance)) {
            throw IllegalStateException("Already in the pool!")
        }
        if (size < pool.size) {
            val index = size
            pool[index] = instance
            size = index + 1
            return true
        }
        return false
    }
}

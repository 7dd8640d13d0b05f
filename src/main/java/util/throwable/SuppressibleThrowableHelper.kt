/*
 * Offers overridable hooks for attaching a suppressed exception and for creating a random source.
 * Suppression goes through a Method that SuppressionReflection looks up once, and it does nothing
 * when no matching method was found.
 */
package util.throwable

import java.lang.reflect.Method
import kotlin.random.Random
import kotlin.random.asKotlinRandom

abstract class SuppressibleThrowableHelper {

    open fun addSuppressed(
        cause: Throwable,
        exception: Throwable
    ) {
        SuppressionReflection.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createStrategy(): Random {
        return java.util.Random().asKotlinRandom()
    }
}

// Looks up Throwable's suppression methods by reflection, if the runtime has them.
private object SuppressionReflection {
    @JvmField
    val addSuppressedMethod: Method?

    @JvmField
    val getSuppressedMethod: Method?

    init {
        val methods: Array<Method> = Throwable::class.java.methods
        // Matches only an overload taking a single Throwable; if none is found the field is null.
        addSuppressedMethod = methods.firstOrNull { method ->
            method.name == "addSuppressed" && method.parameterTypes.singleOrNull() == Throwable::class.java
        }
        getSuppressedMethod = methods.firstOrNull { method ->
            method.name == "getSuppressed"
        }
    }
}

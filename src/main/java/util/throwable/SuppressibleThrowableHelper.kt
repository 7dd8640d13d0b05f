package util.throwable

import M4.b_2
import M4.c_2
import w4.k_2
import java.lang.reflect.Method

abstract class SuppressibleThrowableHelper {

    open fun addSuppressed(
        cause: Throwable,
        exception: Throwable
    ) {
        // When the runtime has no matching addSuppressed method, this does nothing.
        SuppressionReflection.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createStrategy(): c_2 {
        return b_2()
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
        addSuppressedMethod = methods.firstOrNull { method ->
            method.name == "addSuppressed" && k_2.k0(method.parameterTypes) == Throwable::class.java
        }
        // This is matched by name alone, and the first method with that name wins.
        getSuppressedMethod = methods.firstOrNull { method ->
            method.name == "getSuppressed"
        }
    }
}

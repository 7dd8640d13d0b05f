/*
 * Holds an unsigned long constant in a signed Long. getType finds the ULong class across the
 * module's dependencies and uses its default type. If the class cannot be found, it uses a
 * NOT_FOUND_UNSIGNED_TYPE error type instead.
 */
package constant

import kotlin.reflect.jvm.internal.impl.resolve.constants.UnsignedValueConstant
import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.descriptors.FindClassInModuleKt
import kotlin.reflect.jvm.internal.impl.types.SimpleType
import kotlin.reflect.jvm.internal.impl.types.error.ErrorTypeKind
import kotlin.reflect.jvm.internal.impl.types.error.ErrorUtils
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor

class ULongValue(value: Long) : UnsignedValueConstant<Long>(value) {
    override fun getType(module: ModuleDescriptor): SimpleType =
        FindClassInModuleKt.findClassAcrossModuleDependencies(module, StandardNames.FqNames.uLong)?.defaultType
            ?: ErrorUtils.createErrorType(ErrorTypeKind.NOT_FOUND_UNSIGNED_TYPE, "ULong")

    /**
     * Text shows the signed Long as stored: 10 prints 10.toULong() and a stored -3 prints
     * -3.toULong().
     */
    override fun toString(): String = "${value}.toULong()"
}

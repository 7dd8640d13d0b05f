/*
 * Holds an unsigned byte constant in a signed Byte. getType looks up the UByte class across the
 * module and its dependencies and uses its default type. If the lookup finds nothing, it falls
 * back to a NOT_FOUND_UNSIGNED_TYPE error type.
 */
package constant

import kotlin.reflect.jvm.internal.impl.resolve.constants.UnsignedValueConstant
import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.descriptors.FindClassInModuleKt
import kotlin.reflect.jvm.internal.impl.types.SimpleType
import kotlin.reflect.jvm.internal.impl.types.error.ErrorTypeKind
import kotlin.reflect.jvm.internal.impl.types.error.ErrorUtils
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor

class UByteValue(value: Byte) : UnsignedValueConstant<Byte>(value) {
    override fun getType(module: ModuleDescriptor): SimpleType =
        FindClassInModuleKt.findClassAcrossModuleDependencies(module, StandardNames.FqNames.uByte)?.defaultType
            ?: ErrorUtils.createErrorType(ErrorTypeKind.NOT_FOUND_UNSIGNED_TYPE, "UByte")

    /**
     * The template prints the stored signed value, so 5 gives 5.toUByte() and a stored -1 gives
     * -1.toUByte().
     */
    override fun toString(): String = "${value}.toUByte()"
}

package constant

import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor

/**
 * Payload is always null; getType(module) supplies the type for it.
 */
class NullValue : ConstantValue<Any?>(null) {
    override fun getType(module: ModuleDescriptor): KotlinType =
        module.builtIns.nullableNothingType
}

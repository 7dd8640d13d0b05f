package constant

import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor

class StringValue(value: String) : ConstantValue<String>(value) {
    override fun getType(module: ModuleDescriptor): KotlinType =
        module.builtIns.stringType

    /**
     * If value is abc, the text is "abc", quotes included.
     */
    override fun toString(): String = "\"${value}\""
}

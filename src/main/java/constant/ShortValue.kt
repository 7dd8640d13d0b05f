/*
 * Wraps a Short as an integer constant. Its type comes from the module's built-in short type, and
 * its text is the number followed by .toShort().
 */
package constant

import kotlin.reflect.jvm.internal.impl.resolve.constants.IntegerValueConstant
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor

class ShortValue(value: Short) : IntegerValueConstant<Short>(value) {
    override fun getType(module: ModuleDescriptor): KotlinType =
        module.builtIns.shortType

    /**
     * If value is 7, the text is 7.toShort().
     */
    override fun toString(): String = "${value}.toShort()"
}

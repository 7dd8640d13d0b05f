/*
 * Lists the module's built-in Int, Long, Byte and Short types, in that order.
 */
package constant

import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor

fun ModuleDescriptor.getBuiltInTypes(): Collection<KotlinType> = listOf(
    builtIns.intType,
    builtIns.longType,
    builtIns.byteType,
    builtIns.shortType
)

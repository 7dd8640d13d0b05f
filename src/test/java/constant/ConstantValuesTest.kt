/*
 * Tests the constant value classes, which print as Kotlin source and take their type from the
 * built-ins module of DefaultBuiltIns. When the module has no such type, an error type is given.
 */
package constant

import kotlin.reflect.jvm.internal.impl.builtins.DefaultBuiltIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ConstantValuesTest {
    private val module = DefaultBuiltIns().builtInsModule

    @Test
    fun valuesPrintAsSourceAndGiveTheirBuiltInType() {
        assertEquals("7.toShort()", ShortValue(7).toString())
        assertEquals("\"abc\"", StringValue("abc").toString())
        // The value -1 is printed unchanged, with .toUByte() added after it.
        assertEquals("-1.toUByte()", UByteValue(-1).toString())
        assertEquals("Short", ShortValue(7).getType(module).toString())
        assertEquals("String", StringValue("abc").getType(module).toString())
        // A null constant has the type Nothing?.
        assertEquals("Nothing?", NullValue().getType(module).toString())
        // The module lists only these four built-in types, which is why the unsigned type in the
        // next test cannot be found.
        assertEquals("[Int, Long, Byte, Short]", module.getBuiltInTypes().toString())
    }

    @Test
    fun unsignedTypeMissingFromTheModuleGivesAnErrorType() {
        val type = UIntValue(1).getType(module).toString()
        // The error type's text is passed as the message so that a failure shows what was
        // returned.
        assertTrue(type, type.contains("Unsigned type UInt not found"))
    }
}

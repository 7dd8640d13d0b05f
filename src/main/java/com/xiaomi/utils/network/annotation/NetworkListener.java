/*
 * Method marker kept at runtime so reflection can read its network type, which defaults to NONE.
 */
package com.xiaomi.utils.network.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NetworkListener {

    String type() default NetType.NONE;

}

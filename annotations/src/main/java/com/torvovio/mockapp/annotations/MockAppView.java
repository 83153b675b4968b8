/*
 * Runtime annotation for fields that carries a string resource id, a literal string, or both.
 */
package com.torvovio.mockapp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface MockAppView {

    // !!!: 由于注解本身不能设置null，所以这里用 -1 兼容
    int stringResId() default -1;
    // Both elements have defaults, so the annotation can be written bare on a field.
    String value() default "";

}

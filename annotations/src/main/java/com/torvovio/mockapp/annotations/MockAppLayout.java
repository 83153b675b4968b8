/*
 * Runtime annotation for classes that names a project and a layout; both elements have no default,
 * so each use must supply them.
 */
package com.torvovio.mockapp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * With this meta-annotation, a subclass reports its superclass's values through reflection.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface MockAppLayout {

    String projectName();

    String layoutName();

}

/*
 * Runtime-retained method annotation with a name and a parent label; name defaults to empty and
 * parent to the string "default".
 */
package com.vivo.vivoannotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@NoPorGuard
@Documented
public @interface VivoBeforeTest {
    String name() default "";
    String parent() default "default";
}

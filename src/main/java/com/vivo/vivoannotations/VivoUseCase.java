/*
 * Runtime-retained annotation for types, readable through reflection, that gives an id, a name and
 * an isDev flag. Their defaults are 0, an empty string and false.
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
@Target({ElementType.TYPE})
@NoPorGuard
@Documented
public @interface VivoUseCase {
    public int id() default 0;
    public String name() default "";
    public boolean isDev() default false;
}

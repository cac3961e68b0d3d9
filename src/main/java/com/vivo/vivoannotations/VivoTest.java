/*
 * Runtime-retained method annotation with an id, a name, a priority, an isDev flag and a parent
 * label. Numbers default to 0, name to empty, isDev to false and parent to "default".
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
public @interface VivoTest {
    public int id() default 0;
    public String name() default "";
    public int priority() default 0;
    public boolean isDev() default false;
    public String parent() default "default";
}

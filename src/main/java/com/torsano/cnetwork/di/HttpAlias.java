/*
 * Dagger qualifier that separates bindings of the same type by its string value. It is kept at
 * runtime and can be placed on fields, parameters and methods.
 */
package com.torsano.cnetwork.di;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

@Qualifier
@Documented
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpAlias {
    String value() default "";
}

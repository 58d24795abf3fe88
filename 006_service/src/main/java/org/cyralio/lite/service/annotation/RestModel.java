/*
 * Runtime-retained annotation on methods or types that records a REST model's key, name,
 * description and modules. Every element defaults to empty.
 */
package org.cyralio.lite.service.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RestModel 基础信息
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RestModel {
    String value() default "";
    String name() default "";
    String description() default "";
    // An array, so one target can belong to several modules.
    String[] module() default {};
}

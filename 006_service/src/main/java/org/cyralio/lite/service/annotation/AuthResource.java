/*
 * Runtime-retained marker for methods or types whose access needs authentication. It carries a
 * resource key, a display name, a tri-state required flag, property authorities and tags.
 */
package org.cyralio.lite.service.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.cyralio.lite.common.data.Ternary;

/**
 * 资源的访问操作需认证
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AuthResource {
    String value() default "";

    String name() default "";

    /**
     * 是否需要认证
     * @return required
     */
    Ternary required() default Ternary.DEFAULT;

    // Empty by default, meaning no property authorities are listed.
    String[] propertyAuthorities() default {};

    String[] tags() default {};
}

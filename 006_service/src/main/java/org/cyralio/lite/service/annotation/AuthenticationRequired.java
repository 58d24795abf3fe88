/*
 * Runtime-retained marker for methods or types whose access needs authorization. The value element
 * lists the authorities and is empty by default.
 */
package org.cyralio.lite.service.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 资源的访问操作需授权
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AuthenticationRequired {
    String[] value() default {};
}

/*
 * Makes Spring import ResultResponseBodyAdvice into the context of any configuration type
 * annotated with it; the annotation has no attributes and is kept at runtime.
 */
package org.cyralio.lite.service.starter.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;
import org.cyralio.lite.service.starter.ResultResponseBodyAdvice;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import(ResultResponseBodyAdvice.class)
public @interface EnableResultResponse {
}

/*
 * Static helpers that check a value and throw when the check fails. validData runs Jakarta Bean
 * Validation on an object through the Validator kept in VALIDATOR_HOLDER, and turns any violations
 * into one ServiceError whose message comes from buildParamValidErrorMsg. The require methods test
 * a value through ObjUtil and throw ServiceError with the caller's message or a default one;
 * requireNonNull throws NullPointerException instead.
 */
package org.cyralio.lite.service.util;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.ValidatorFactory;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.cyralio.lite.common.data.result.ServiceError;
import org.cyralio.lite.common.util.ObjUtil;
import org.cyralio.lite.spring.InstanceHolder;

public class ValidateUtil {

    /**
     * Default messages for callers that pass none: the first for failed equality checks, the
     * second for empty-value checks.
     */
    private static final String DEF_REQUIRED_ERROR = "不是要求值";
    private static final String DEF_REQUIRED_NON_EMPTY_ERROR = "不允许空值";

    ///// Constructor Method /////
    
    private ValidateUtil() {
        // do nothing
    }
    
    ///// Public Method /////
    
    private static final InstanceHolder<Validator> VALIDATOR_HOLDER = InstanceHolder.of(() -> { 
        // The factory is closed by try-with-resources as soon as the Validator is taken from it,
        // and the holder keeps that Validator.
        try (ValidatorFactory factory = Validation.buildDefaultValidatorFactory()) {
            return factory.getValidator();
        }
    });
    
    public static void validData(Object data) {
        final Set<ConstraintViolation<Object>> constraintViolations = VALIDATOR_HOLDER.get().validate(data);
        // Every violation found goes into the one message, so the caller sees all failing
        // properties at once.
        if(CollectionUtils.isNotEmpty(constraintViolations)) {
            throw new ServiceError(buildParamValidErrorMsg(constraintViolations));
        }
    }

    public static void requireNonNull(Object value) {
        if(value == null) {
            throw new NullPointerException();
        }
    }
    public static void requireNonNull(Object value, String message) {
        if(value == null) {
            throw new NullPointerException(message);
        }
    }

    public static void requireNotEmpty(Object value) {
        requireNotEmpty(value, DEF_REQUIRED_NON_EMPTY_ERROR);
    }
    public static void requireNotEmpty(Object value, String message) {
        if(ObjUtil.isEmpty(value)) {
            throw new ServiceError(message);
        }
    }
    
    public static void require(Object value, Object requiredValues) {
        require(DEF_REQUIRED_ERROR, value, requiredValues);
    }
    public static void requireAny(Object value, Object ...requiredValues) {
        requireAny(DEF_REQUIRED_ERROR, value, requiredValues);
    }
    /**
     * In these message overloads the message comes first, unlike requireNotEmpty and
     * requireNonNull, where it comes last.
     */
    public static void require(String message, Object value, Object requiredValue) {
        if(!ObjUtil.equals(value, requiredValue)) {
            throw new ServiceError(message);
        }
    }
    public static void requireAny(String message, Object value, Object ...requiredValues) {
        if(!ObjUtil.equalsAny(value, requiredValues)) {
            throw new ServiceError(message);
        }
    }
    /**
     * A two-argument call whose second argument is a Collection binds here rather than to the
     * varargs overload.
     */
    public static void requireAny(Object value, Collection<?> requiredValues) {
        requireAny(DEF_REQUIRED_ERROR, value, requiredValues);
    }
    public static void requireAny(String message, Object value, Collection<?> requiredValues) {
        if(!ObjUtil.equalsAny(value, requiredValues)) {
            throw new ServiceError(message);
        }
    }
    
    public static String buildParamValidErrorMsg(Set<? extends ConstraintViolation<?>> constraintViolations) {
        // A null or empty set gives the fixed default message rather than an empty string.
        if(CollectionUtils.isEmpty(constraintViolations)) {
            return "参数不合法";
        }
        // This is only a sizing hint: three violations start the builder at 3 * 128 + 128 = 512
        // characters.
        final StringBuilder sb = new StringBuilder(constraintViolations.size() * 128 + 128);
        for(ConstraintViolation<?> cv : constraintViolations) {
            // The separator goes only between entries, so two violations give "a: m1;\nb: m2" with
            // nothing trailing, in the set's iteration order.
            if(sb.length() > 0) {
                sb.append(";\n");
            }
            sb.append(cv.getPropertyPath()).append(": ").append(cv.getMessage());
        }
        return sb.toString();
    }

}

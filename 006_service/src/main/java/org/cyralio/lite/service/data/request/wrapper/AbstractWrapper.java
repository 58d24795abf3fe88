package org.cyralio.lite.service.data.request.wrapper;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.beans.Introspector;
import java.io.Serializable;
import java.lang.invoke.SerializedLambda;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.cyralio.lite.common.util.ObjUtil;
import org.cyralio.lite.common.util.function.PropGetter;

/**
 * Collects where conditions, one PropCondition per accepted call, in call order; every call
 * returns the concrete wrapper so calls can be chained.
 */
public abstract class AbstractWrapper<T, Children extends AbstractWrapper<T, Children>> implements Serializable {

    private static final long serialVersionUID = -4329151863203624810L;

    /**
     * Serialized under the key "cs"; each element keeps its own short keys (n, m, v1, v2, vs).
     */
    @JSONField(name = "cs")
    @JsonProperty("cs")
    protected List<PropCondition> conditions;

    /**
     * Only steers which later calls are kept, so it is not serialized: the conditions it skipped
     * are simply absent.
     */
    protected transient boolean ignoreEmpty;

    @SuppressWarnings("unchecked")
    protected final Children self() {
        return (Children) this;
    }

    /**
     * 忽略空值条件（null、""、空集合、空数组）
     */
    public Children ignoreEmpty() {
        return ignoreEmpty(true);
    }

    /**
     * Applies to the calls made after it; conditions already added stay.
     */
    public Children ignoreEmpty(boolean ignoreEmpty) {
        this.ignoreEmpty = ignoreEmpty;
        return self();
    }

    public Children eq(PropGetter<T, ?> prop, Object value) {
        return eq(true, prop, value);
    }

    public Children eq(boolean condition, PropGetter<T, ?> prop, Object value) {
        return addCondition(condition, prop, WhereMode.EQ, value, null, null);
    }

    /**
     * A collection or an array becomes IN, any other value EQ.
     */
    public Children eqIn(PropGetter<T, ?> prop, Object value) {
        return eqIn(true, prop, value);
    }

    public Children eqIn(boolean condition, PropGetter<T, ?> prop, Object value) {
        if (value instanceof Collection<?> || (value != null && value.getClass().isArray())) {
            return in(condition, prop, value);
        }
        return eq(condition, prop, value);
    }

    public Children ne(PropGetter<T, ?> prop, Object value) {
        return ne(true, prop, value);
    }

    public Children ne(boolean condition, PropGetter<T, ?> prop, Object value) {
        return addCondition(condition, prop, WhereMode.NE, value, null, null);
    }

    public Children isNull(PropGetter<T, ?> prop) {
        return isNull(true, prop);
    }

    public Children isNull(boolean condition, PropGetter<T, ?> prop) {
        return addCondition0(condition, prop, WhereMode.IS_NULL, null, null, null);
    }

    public Children isNotNull(PropGetter<T, ?> prop) {
        return isNotNull(true, prop);
    }

    public Children isNotNull(boolean condition, PropGetter<T, ?> prop) {
        return addCondition0(condition, prop, WhereMode.IS_NOT_NULL, null, null, null);
    }

    public Children in(PropGetter<T, ?> prop, Object... values) {
        return in(true, prop, values);
    }

    public Children in(boolean condition, PropGetter<T, ?> prop, Object... values) {
        return addCondition(condition, prop, WhereMode.IN, null, null, toValues(values));
    }

    public Children in(PropGetter<T, ?> prop, Collection<?> values) {
        return in(true, prop, values);
    }

    public Children in(boolean condition, PropGetter<T, ?> prop, Collection<?> values) {
        return addCondition(condition, prop, WhereMode.IN, null, null, values);
    }

    /**
     * The value may be a scalar, a Collection or an array (primitive arrays included), resolved at
     * run time.
     */
    public Children in(PropGetter<T, ?> prop, Object values) {
        return in(true, prop, values);
    }

    public Children in(boolean condition, PropGetter<T, ?> prop, Object values) {
        return addCondition(condition, prop, WhereMode.IN, null, null, toValues(values));
    }

    public Children notIn(PropGetter<T, ?> prop, Object... values) {
        return notIn(true, prop, values);
    }

    public Children notIn(boolean condition, PropGetter<T, ?> prop, Object... values) {
        return addCondition(condition, prop, WhereMode.NOT_IN, null, null, toValues(values));
    }

    public Children notIn(PropGetter<T, ?> prop, Collection<?> values) {
        return notIn(true, prop, values);
    }

    public Children notIn(boolean condition, PropGetter<T, ?> prop, Collection<?> values) {
        return addCondition(condition, prop, WhereMode.NOT_IN, null, null, values);
    }

    public Children notIn(PropGetter<T, ?> prop, Object values) {
        return notIn(true, prop, values);
    }

    public Children notIn(boolean condition, PropGetter<T, ?> prop, Object values) {
        return addCondition(condition, prop, WhereMode.NOT_IN, null, null, toValues(values));
    }

    public Children gt(PropGetter<T, ?> prop, Object value) {
        return gt(true, prop, value);
    }

    public Children gt(boolean condition, PropGetter<T, ?> prop, Object value) {
        return addCondition(condition, prop, WhereMode.GT, value, null, null);
    }

    public Children lt(PropGetter<T, ?> prop, Object value) {
        return lt(true, prop, value);
    }

    public Children lt(boolean condition, PropGetter<T, ?> prop, Object value) {
        return addCondition(condition, prop, WhereMode.LT, value, null, null);
    }

    public Children gte(PropGetter<T, ?> prop, Object value) {
        return gte(true, prop, value);
    }

    public Children gte(boolean condition, PropGetter<T, ?> prop, Object value) {
        return addCondition(condition, prop, WhereMode.GTE, value, null, null);
    }

    public Children lte(PropGetter<T, ?> prop, Object value) {
        return lte(true, prop, value);
    }

    public Children lte(boolean condition, PropGetter<T, ?> prop, Object value) {
        return addCondition(condition, prop, WhereMode.LTE, value, null, null);
    }

    /**
     * like / likeRight / likeLeft / notLike keep the raw value; the reader adds the wildcards.
     */
    public Children like(PropGetter<T, ?> prop, Object value) {
        return like(true, prop, value);
    }

    public Children like(boolean condition, PropGetter<T, ?> prop, Object value) {
        return addCondition(condition, prop, WhereMode.LIKE, value, null, null);
    }

    public Children likeRight(PropGetter<T, ?> prop, Object value) {
        return likeRight(true, prop, value);
    }

    public Children likeRight(boolean condition, PropGetter<T, ?> prop, Object value) {
        return addCondition(condition, prop, WhereMode.LIKE_RIGHT, value, null, null);
    }

    public Children likeLeft(PropGetter<T, ?> prop, Object value) {
        return likeLeft(true, prop, value);
    }

    public Children likeLeft(boolean condition, PropGetter<T, ?> prop, Object value) {
        return addCondition(condition, prop, WhereMode.LIKE_LEFT, value, null, null);
    }

    public Children notLike(PropGetter<T, ?> prop, Object value) {
        return notLike(true, prop, value);
    }

    public Children notLike(boolean condition, PropGetter<T, ?> prop, Object value) {
        return addCondition(condition, prop, WhereMode.NOT_LIKE, value, null, null);
    }

    public Children between(PropGetter<T, ?> prop, Object value1, Object value2) {
        return between(true, prop, value1, value2);
    }

    /**
     * With ignoreEmpty, an empty bound on either side drops the whole condition.
     */
    public Children between(boolean condition, PropGetter<T, ?> prop, Object value1, Object value2) {
        return addCondition(condition, prop, WhereMode.BETWEEN, value1, value2, null);
    }

    public Children notBetween(PropGetter<T, ?> prop, Object value1, Object value2) {
        return notBetween(true, prop, value1, value2);
    }

    public Children notBetween(boolean condition, PropGetter<T, ?> prop, Object value1, Object value2) {
        return addCondition(condition, prop, WhereMode.NOT_BETWEEN, value1, value2, null);
    }

    /**
     * Skips the condition when it is false, or when ignoreEmpty is on and the value the mode uses
     * is empty (null, "", an empty collection or array).
     */
    protected final Children addCondition(boolean condition, PropGetter<T, ?> prop, WhereMode mode,
                                          Object value1, Object value2, Collection<?> values) {
        if (condition && ignoreEmpty) {
            condition = values != null ? !values.isEmpty()
                    : ObjUtil.isNotEmpty(value1) && (mode != WhereMode.BETWEEN && mode != WhereMode.NOT_BETWEEN || ObjUtil.isNotEmpty(value2));
        }
        return addCondition0(condition, prop, mode, value1, value2, values);
    }

    private Children addCondition0(boolean condition, PropGetter<T, ?> prop, WhereMode mode,
                                   Object value1, Object value2, Collection<?> values) {
        if (!condition) return self();
        // Created lazily, so it stays null until a condition is accepted.
        if (conditions == null) {
            conditions = new ArrayList<>();
        }
        conditions.add(new PropCondition(getFieldName(prop), mode, value1, value2, values));
        return self();
    }

    /**
     * A Collection is kept, an array (primitive ones too) is copied into a list, null gives an
     * empty list and any other value a one-element list.
     */
    protected static Collection<?> toValues(Object values) {
        if (values == null) {
            return Collections.emptyList();
        }
        if (values instanceof Collection<?> collection) {
            return collection;
        }
        if (values instanceof Object[] array) {
            return Arrays.asList(array);
        }
        if (values.getClass().isArray()) {
            int length = Array.getLength(values);
            List<Object> list = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                list.add(Array.get(values, i));
            }
            return list;
        }
        return Collections.singletonList(values);
    }

    /**
     * Property name of a method reference such as User::getName ("name"), isActive ("active") or a
     * record accessor User::name ("name"), read from the serialized lambda. A lambda body such as
     * u -> u.getName() has no property name and is rejected.
     */
    protected String getFieldName(PropGetter<T, ?> prop) {
        String methodName;
        try {
            Method writeReplace = prop.getClass().getDeclaredMethod("writeReplace");
            writeReplace.setAccessible(true);
            methodName = ((SerializedLambda) writeReplace.invoke(prop)).getImplMethodName();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("不是方法引用: " + prop, e);
        }
        if (methodName.startsWith("lambda$")) {
            throw new IllegalArgumentException("请使用方法引用（如 User::getName）: " + methodName);
        }
        if (methodName.startsWith("get") && methodName.length() > 3 && Character.isUpperCase(methodName.charAt(3))) {
            methodName = methodName.substring(3);
        } else if (methodName.startsWith("is") && methodName.length() > 2 && Character.isUpperCase(methodName.charAt(2))) {
            methodName = methodName.substring(2);
        }
        return Introspector.decapitalize(methodName);
    }

    /**
     * Returns null, not an empty list, when no condition was added; the live list is returned, not
     * a copy.
     */
    public List<PropCondition> getConditions() {
        return this.conditions;
    }

}

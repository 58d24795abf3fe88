/*
 * Builds an update request fluently for one BaseService. Each condition or assignment method
 * forwards its arguments unchanged to a single SUpdateWrapper created with the chain, then returns
 * the same chain so calls can be strung together. Nothing is sent until update() hands the
 * accumulated wrapper to the service and returns the service's int result. Clauses reach the
 * wrapper in the order the methods are called, so update() belongs at the end of the chain.
 */
package org.cyralio.lite.service.data.request.chain;

import java.util.Collection;

import org.cyralio.lite.common.util.function.PropGetter;
import org.cyralio.lite.common.util.function.StrPropGetter;
import org.cyralio.lite.service.BaseService;
import org.cyralio.lite.service.data.request.wrapper.SUpdateWrapper;

/**
 * Service 更新条件链
 */
public class ServiceUpdateChain<T> {
    /**
     * The service that finally runs the request; it is only read in update().
     */
    private final BaseService<T> service;
    /**
     * Owned by this chain alone: it is created in the constructor and never replaced or exposed,
     * so every method below mutates this one wrapper instance.
     */
    private final SUpdateWrapper<T> wrapper;

    /**
     * Entry point, because the constructor is private; E is inferred from the service, so the
     * PropGetter arguments of later calls are checked against that entity type.
     */
    public static <E> ServiceUpdateChain<E> of(BaseService<E> service) {
        return new ServiceUpdateChain<>(service);
    }

    /**
     * Every chain constructs its own wrapper, so two chains built from the same service share no
     * clause state through this class.
     */
    private ServiceUpdateChain(BaseService<T> service) {
        this.service = service;
        this.wrapper = new SUpdateWrapper<>();
    }

    /**
     * Turns the wrapper's empty-value handling on; the boolean overload below passes an explicit
     * flag so it can also be turned off. What counts as empty is decided by SUpdateWrapper.
     */
    public ServiceUpdateChain<T> ignoreEmpty() {
        this.wrapper.ignoreEmpty();
        return this;
    }

    public ServiceUpdateChain<T> ignoreEmpty(boolean ignoreEmpty) {
        this.wrapper.ignoreEmpty(ignoreEmpty);
        return this;
    }

    public ServiceUpdateChain<T> eq(PropGetter<T, ?> prop, Object value) {
        this.wrapper.eq(prop, value);
        return this;
    }

    /**
     * Every condition-first overload in this class passes the flag straight to the wrapper, which
     * decides whether the clause is added. This lets callers write eq(name != null, User::getName,
     * name) instead of wrapping the call in an if.
     */
    public ServiceUpdateChain<T> eq(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.eq(condition, prop, value);
        return this;
    }

    public ServiceUpdateChain<T> eqIn(PropGetter<T, ?> prop, Object value) {
        this.wrapper.eqIn(prop, value);
        return this;
    }

    public ServiceUpdateChain<T> eqIn(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.eqIn(condition, prop, value);
        return this;
    }

    public ServiceUpdateChain<T> ne(PropGetter<T, ?> prop, Object value) {
        this.wrapper.ne(prop, value);
        return this;
    }

    public ServiceUpdateChain<T> ne(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.ne(condition, prop, value);
        return this;
    }

    public ServiceUpdateChain<T> isNull(PropGetter<T, ?> prop) {
        this.wrapper.isNull(prop);
        return this;
    }

    public ServiceUpdateChain<T> isNull(boolean condition, PropGetter<T, ?> prop) {
        this.wrapper.isNull(condition, prop);
        return this;
    }

    public ServiceUpdateChain<T> isNotNull(PropGetter<T, ?> prop) {
        this.wrapper.isNotNull(prop);
        return this;
    }

    public ServiceUpdateChain<T> isNotNull(boolean condition, PropGetter<T, ?> prop) {
        this.wrapper.isNotNull(condition, prop);
        return this;
    }

    /**
     * There are three in overloads, and Java picks one by argument type. in(prop, "a", "b") or an
     * Object[] goes here; a List or Set goes to the Collection form; a single value such as
     * in(prop, 5) needs boxing and goes to the plain Object form.
     */
    public ServiceUpdateChain<T> in(PropGetter<T, ?> prop, Object... values) {
        this.wrapper.in(prop, values);
        return this;
    }

    public ServiceUpdateChain<T> in(boolean condition, PropGetter<T, ?> prop, Object... values) {
        this.wrapper.in(condition, prop, values);
        return this;
    }

    public ServiceUpdateChain<T> in(PropGetter<T, ?> prop, Collection<?> values) {
        this.wrapper.in(prop, values);
        return this;
    }

    public ServiceUpdateChain<T> in(boolean condition, PropGetter<T, ?> prop, Collection<?> values) {
        this.wrapper.in(condition, prop, values);
        return this;
    }

    public ServiceUpdateChain<T> in(PropGetter<T, ?> prop, Object values) {
        this.wrapper.in(prop, values);
        return this;
    }

    public ServiceUpdateChain<T> in(boolean condition, PropGetter<T, ?> prop, Object values) {
        this.wrapper.in(condition, prop, values);
        return this;
    }

    /**
     * notIn mirrors the three in overloads and follows the same resolution rules, only declared in
     * a different order.
     */
    public ServiceUpdateChain<T> notIn(PropGetter<T, ?> prop, Object values) {
        this.wrapper.notIn(prop, values);
        return this;
    }

    public ServiceUpdateChain<T> notIn(boolean condition, PropGetter<T, ?> prop, Object values) {
        this.wrapper.notIn(condition, prop, values);
        return this;
    }

    public ServiceUpdateChain<T> notIn(PropGetter<T, ?> prop, Object... values) {
        this.wrapper.notIn(prop, values);
        return this;
    }

    public ServiceUpdateChain<T> notIn(boolean condition, PropGetter<T, ?> prop, Object... values) {
        this.wrapper.notIn(condition, prop, values);
        return this;
    }

    public ServiceUpdateChain<T> notIn(PropGetter<T, ?> prop, Collection<?> values) {
        this.wrapper.notIn(prop, values);
        return this;
    }

    public ServiceUpdateChain<T> notIn(boolean condition, PropGetter<T, ?> prop, Collection<?> values) {
        this.wrapper.notIn(condition, prop, values);
        return this;
    }

    /**
     * gt, lt, gte and lte forward a single comparison value. The value is typed as Object, so
     * nothing at compile time ties it to the property's type.
     */
    public ServiceUpdateChain<T> gt(PropGetter<T, ?> prop, Object value) {
        this.wrapper.gt(prop, value);
        return this;
    }

    public ServiceUpdateChain<T> gt(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.gt(condition, prop, value);
        return this;
    }

    public ServiceUpdateChain<T> lt(PropGetter<T, ?> prop, Object value) {
        this.wrapper.lt(prop, value);
        return this;
    }

    public ServiceUpdateChain<T> lt(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.lt(condition, prop, value);
        return this;
    }

    public ServiceUpdateChain<T> gte(PropGetter<T, ?> prop, Object value) {
        this.wrapper.gte(prop, value);
        return this;
    }

    public ServiceUpdateChain<T> gte(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.gte(condition, prop, value);
        return this;
    }

    public ServiceUpdateChain<T> lte(PropGetter<T, ?> prop, Object value) {
        this.wrapper.lte(prop, value);
        return this;
    }

    public ServiceUpdateChain<T> lte(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.lte(condition, prop, value);
        return this;
    }

    /**
     * The chain does not alter the value; any pattern building for like, likeRight, likeLeft and
     * notLike happens inside the wrapper.
     */
    public ServiceUpdateChain<T> like(PropGetter<T, ?> prop, Object value) {
        this.wrapper.like(prop, value);
        return this;
    }

    public ServiceUpdateChain<T> like(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.like(condition, prop, value);
        return this;
    }

    public ServiceUpdateChain<T> likeRight(PropGetter<T, ?> prop, Object value) {
        this.wrapper.likeRight(prop, value);
        return this;
    }

    public ServiceUpdateChain<T> likeRight(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.likeRight(condition, prop, value);
        return this;
    }

    public ServiceUpdateChain<T> likeLeft(PropGetter<T, ?> prop, Object value) {
        this.wrapper.likeLeft(prop, value);
        return this;
    }

    public ServiceUpdateChain<T> likeLeft(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.likeLeft(condition, prop, value);
        return this;
    }

    public ServiceUpdateChain<T> notLike(PropGetter<T, ?> prop, Object value) {
        this.wrapper.notLike(prop, value);
        return this;
    }

    public ServiceUpdateChain<T> notLike(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.notLike(condition, prop, value);
        return this;
    }

    /**
     * Both bounds are forwarded in the order given, and nothing here checks that value1 is not
     * greater than value2.
     */
    public ServiceUpdateChain<T> between(PropGetter<T, ?> prop, Object value1, Object value2) {
        this.wrapper.between(prop, value1, value2);
        return this;
    }

    public ServiceUpdateChain<T> between(boolean condition, PropGetter<T, ?> prop, Object value1, Object value2) {
        this.wrapper.between(condition, prop, value1, value2);
        return this;
    }

    public ServiceUpdateChain<T> notBetween(PropGetter<T, ?> prop, Object value1, Object value2) {
        this.wrapper.notBetween(prop, value1, value2);
        return this;
    }

    public ServiceUpdateChain<T> notBetween(boolean condition, PropGetter<T, ?> prop, Object value1, Object value2) {
        this.wrapper.notBetween(condition, prop, value1, value2);
        return this;
    }

    /**
     * From here on the methods describe assignments rather than filters. They go to the same
     * wrapper as the conditions above, so update() sends both together.
     */
    public ServiceUpdateChain<T> set(PropGetter<T, ?> prop, Object value) {
        this.wrapper.set(prop, value);
        return this;
    }

    public ServiceUpdateChain<T> set(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.set(condition, prop, value);
        return this;
    }

    public ServiceUpdateChain<T> setIfAbsent(PropGetter<T, ?> prop, Object value) {
        this.wrapper.setIfAbsent(prop, value);
        return this;
    }

    public ServiceUpdateChain<T> setIfAbsent(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.setIfAbsent(condition, prop, value);
        return this;
    }

    public ServiceUpdateChain<T> setIfPresent(PropGetter<T, ?> prop, Object value) {
        this.wrapper.setIfPresent(prop, value);
        return this;
    }

    public ServiceUpdateChain<T> setIfPresent(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.setIfPresent(condition, prop, value);
        return this;
    }

    /**
     * These overloads take a StrPropGetter with a String value and sit beside the PropGetter
     * forms. The compiler chooses between the two forms from the argument types.
     */
    public ServiceUpdateChain<T> setIfAbsent(StrPropGetter<T> prop, String value) {
        this.wrapper.setIfAbsent(prop, value);
        return this;
    }

    public ServiceUpdateChain<T> setIfAbsent(boolean condition, StrPropGetter<T> prop, String value) {
        this.wrapper.setIfAbsent(condition, prop, value);
        return this;
    }

    public ServiceUpdateChain<T> setIfPresent(StrPropGetter<T> prop, String value) {
        this.wrapper.setIfPresent(prop, value);
        return this;
    }

    public ServiceUpdateChain<T> setIfPresent(boolean condition, StrPropGetter<T> prop, String value) {
        this.wrapper.setIfPresent(condition, prop, value);
        return this;
    }

    /**
     * min, max, increase and decrease likewise only forward the prop and value; the effect they
     * have in the update is defined by SUpdateWrapper and the service.
     */
    public ServiceUpdateChain<T> min(PropGetter<T, ?> prop, Object value) {
        this.wrapper.min(prop, value);
        return this;
    }

    public ServiceUpdateChain<T> min(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.min(condition, prop, value);
        return this;
    }

    public ServiceUpdateChain<T> max(PropGetter<T, ?> prop, Object value) {
        this.wrapper.max(prop, value);
        return this;
    }

    public ServiceUpdateChain<T> max(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.max(condition, prop, value);
        return this;
    }

    public ServiceUpdateChain<T> increase(PropGetter<T, ?> prop, Object value) {
        this.wrapper.increase(prop, value);
        return this;
    }

    public ServiceUpdateChain<T> increase(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.increase(condition, prop, value);
        return this;
    }

    public ServiceUpdateChain<T> decrease(PropGetter<T, ?> prop, Object value) {
        this.wrapper.decrease(prop, value);
        return this;
    }

    public ServiceUpdateChain<T> decrease(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.decrease(condition, prop, value);
        return this;
    }

    /**
     * Terminal step: passes the wrapper to BaseService.update and returns its int unchanged. The
     * chain has no reset, so calling update() again sends the same wrapper a second time,
     * including any clauses added in between.
     */
    public int update() {
        return service.update(wrapper);
    }
}

/*
 * Collects delete conditions for one entity type through chained calls and then runs them as a
 * single delete. Every condition method forwards its arguments to the one SQueryWrapper that the
 * chain owns, then returns the same chain, so calls can be strung together. Nothing reaches the
 * service until delete() hands the accumulated wrapper to BaseService.delete. Nothing in this
 * class clears the wrapper, so a chain instance holds the conditions of one statement for as long
 * as it is used.
 */
package org.cyralio.lite.service.data.request.chain;

import java.util.Collection;

import org.cyralio.lite.common.util.function.PropGetter;
import org.cyralio.lite.service.BaseService;
import org.cyralio.lite.service.data.request.wrapper.SQueryWrapper;

/**
 * Instances come only from of(), since the constructor is private; the type parameter ties every
 * PropGetter to the entity handled by the service.
 */
public class ServiceDeleteChain<T> {

    /**
     * Target of delete(); set once at construction and never replaced.
     */
    private final BaseService<T> service;
    /**
     * Created empty for each chain, so two chains built from the same service never share
     * conditions; every builder method changes this object in place.
     */
    private final SQueryWrapper<T> wrapper;

    /**
     * Static factory with its own type parameter E, so the entity type is inferred from the
     * argument; for example, a BaseService<Order> yields a ServiceDeleteChain<Order>.
     */
    public static <E> ServiceDeleteChain<E> of(BaseService<E> service) {
        return new ServiceDeleteChain<>(service);
    }

    private ServiceDeleteChain(BaseService<T> service) {
        this.service = service;
        this.wrapper = new SQueryWrapper<>();
    }

    /**
     * Forwards the switch with no argument; the overload below takes the value explicitly so it
     * can be computed at the call site.
     */
    public ServiceDeleteChain<T> ignoreEmpty() {
        this.wrapper.ignoreEmpty();
        return this;
    }

    public ServiceDeleteChain<T> ignoreEmpty(boolean ignoreEmpty) {
        this.wrapper.ignoreEmpty(ignoreEmpty);
        return this;
    }

    /**
     * Each condition method has this shape: forward to the wrapper, then return this, so
     * conditions added in sequence all land on the same wrapper before delete().
     */
    public ServiceDeleteChain<T> eq(PropGetter<T, ?> prop, Object value) {
        this.wrapper.eq(prop, value);
        return this;
    }

    /**
     * The boolean-first overloads pass the condition flag to the wrapper unchanged. The
     * same pattern holds for every such pair below.
     */
    public ServiceDeleteChain<T> eq(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.eq(condition, prop, value);
        return this;
    }

    public ServiceDeleteChain<T> eqIn(PropGetter<T, ?> prop, Object value) {
        this.wrapper.eqIn(prop, value);
        return this;
    }

    public ServiceDeleteChain<T> eqIn(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.eqIn(condition, prop, value);
        return this;
    }

    public ServiceDeleteChain<T> ne(PropGetter<T, ?> prop, Object value) {
        this.wrapper.ne(prop, value);
        return this;
    }

    public ServiceDeleteChain<T> ne(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.ne(condition, prop, value);
        return this;
    }

    public ServiceDeleteChain<T> isNull(PropGetter<T, ?> prop) {
        this.wrapper.isNull(prop);
        return this;
    }

    public ServiceDeleteChain<T> isNull(boolean condition, PropGetter<T, ?> prop) {
        this.wrapper.isNull(condition, prop);
        return this;
    }

    public ServiceDeleteChain<T> isNotNull(PropGetter<T, ?> prop) {
        this.wrapper.isNotNull(prop);
        return this;
    }

    public ServiceDeleteChain<T> isNotNull(boolean condition, PropGetter<T, ?> prop) {
        this.wrapper.isNotNull(condition, prop);
        return this;
    }


    /**
     * Java picks among the three in forms as follows: a Collection argument binds to the
     * Collection form, and a single plain value binds to the Object form because fixed-arity
     * matches are tried before varargs. Two or more loose values, or one Object[] array, bind to
     * this varargs form.
     */
    public ServiceDeleteChain<T> in(PropGetter<T, ?> prop, Object... values) {
        this.wrapper.in(prop, values);
        return this;
    }

    public ServiceDeleteChain<T> in(boolean condition, PropGetter<T, ?> prop, Object... values) {
        this.wrapper.in(condition, prop, values);
        return this;
    }

    public ServiceDeleteChain<T> in(PropGetter<T, ?> prop, Collection<?> values) {
        this.wrapper.in(prop, values);
        return this;
    }

    public ServiceDeleteChain<T> in(boolean condition, PropGetter<T, ?> prop, Collection<?> values) {
        this.wrapper.in(condition, prop, values);
        return this;
    }

    public ServiceDeleteChain<T> in(PropGetter<T, ?> prop, Object values) {
        this.wrapper.in(prop, values);
        return this;
    }

    public ServiceDeleteChain<T> in(boolean condition, PropGetter<T, ?> prop, Object values) {
        this.wrapper.in(condition, prop, values);
        return this;
    }


    /**
     * The same overload resolution holds for the notIn forms: this Object form receives a lone
     * value that is neither a collection nor an array.
     */
    public ServiceDeleteChain<T> notIn(PropGetter<T, ?> prop, Object values) {
        this.wrapper.notIn(prop, values);
        return this;
    }

    public ServiceDeleteChain<T> notIn(boolean condition, PropGetter<T, ?> prop, Object values) {
        this.wrapper.notIn(condition, prop, values);
        return this;
    }

    public ServiceDeleteChain<T> notIn(PropGetter<T, ?> prop, Object... values) {
        this.wrapper.notIn(prop, values);
        return this;
    }

    public ServiceDeleteChain<T> notIn(boolean condition, PropGetter<T, ?> prop, Object... values) {
        this.wrapper.notIn(condition, prop, values);
        return this;
    }

    public ServiceDeleteChain<T> notIn(PropGetter<T, ?> prop, Collection<?> values) {
        this.wrapper.notIn(prop, values);
        return this;
    }

    public ServiceDeleteChain<T> notIn(boolean condition, PropGetter<T, ?> prop, Collection<?> values) {
        this.wrapper.notIn(condition, prop, values);
        return this;
    }

    public ServiceDeleteChain<T> gt(PropGetter<T, ?> prop, Object value) {
        this.wrapper.gt(prop, value);
        return this;
    }

    public ServiceDeleteChain<T> gt(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.gt(condition, prop, value);
        return this;
    }

    public ServiceDeleteChain<T> lt(PropGetter<T, ?> prop, Object value) {
        this.wrapper.lt(prop, value);
        return this;
    }

    public ServiceDeleteChain<T> lt(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.lt(condition, prop, value);
        return this;
    }

    public ServiceDeleteChain<T> gte(PropGetter<T, ?> prop, Object value) {
        this.wrapper.gte(prop, value);
        return this;
    }

    public ServiceDeleteChain<T> gte(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.gte(condition, prop, value);
        return this;
    }

    public ServiceDeleteChain<T> lte(PropGetter<T, ?> prop, Object value) {
        this.wrapper.lte(prop, value);
        return this;
    }

    public ServiceDeleteChain<T> lte(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.lte(condition, prop, value);
        return this;
    }

    public ServiceDeleteChain<T> like(PropGetter<T, ?> prop, Object value) {
        this.wrapper.like(prop, value);
        return this;
    }

    public ServiceDeleteChain<T> like(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.like(condition, prop, value);
        return this;
    }

    public ServiceDeleteChain<T> likeRight(PropGetter<T, ?> prop, Object value) {
        this.wrapper.likeRight(prop, value);
        return this;
    }

    public ServiceDeleteChain<T> likeRight(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.likeRight(condition, prop, value);
        return this;
    }

    public ServiceDeleteChain<T> likeLeft(PropGetter<T, ?> prop, Object value) {
        this.wrapper.likeLeft(prop, value);
        return this;
    }

    public ServiceDeleteChain<T> likeLeft(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.likeLeft(condition, prop, value);
        return this;
    }

    public ServiceDeleteChain<T> notLike(PropGetter<T, ?> prop, Object value) {
        this.wrapper.notLike(prop, value);
        return this;
    }

    public ServiceDeleteChain<T> notLike(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.notLike(condition, prop, value);
        return this;
    }

    /**
     * Both bounds are forwarded in the order given; this class does not check that value1 lies
     * below value2.
     */
    public ServiceDeleteChain<T> between(PropGetter<T, ?> prop, Object value1, Object value2) {
        this.wrapper.between(prop, value1, value2);
        return this;
    }

    public ServiceDeleteChain<T> between(boolean condition, PropGetter<T, ?> prop, Object value1, Object value2) {
        this.wrapper.between(condition, prop, value1, value2);
        return this;
    }


    public ServiceDeleteChain<T> notBetween(PropGetter<T, ?> prop, Object value1, Object value2) {
        this.wrapper.notBetween(prop, value1, value2);
        return this;
    }

    public ServiceDeleteChain<T> notBetween(boolean condition, PropGetter<T, ?> prop, Object value1, Object value2) {
        this.wrapper.notBetween(condition, prop, value1, value2);
        return this;
    }

    /**
     * Runs the statement built so far and returns the int that BaseService.delete reports; calling
     * it again issues another delete with whatever conditions the wrapper still holds.
     */
    public int delete() {
        return service.delete(wrapper);
    }


}

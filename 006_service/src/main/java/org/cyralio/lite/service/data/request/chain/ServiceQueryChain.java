/*
 * Builds a select over one entity type through chained calls, then runs it in one of several
 * result shapes. Projection, condition, ordering, limit and locking calls forward to a single
 * SQueryWrapper owned by the chain and return the chain itself. Only the methods from list() down
 * reach BaseService, through query, getOne, selectCount, exists or pageQuery. Each execution reads
 * the current wrapper and makes its own service call, so one chain can run several times.
 * page(...) is the only execution that edits the wrapper first, calling limit(-1) and
 * selectForUpdate(false) on it before delegating.
 */
package org.cyralio.lite.service.data.request.chain;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.cyralio.lite.common.data.result.ListPage;
import org.cyralio.lite.common.util.CollUtil;
import org.cyralio.lite.common.util.function.PropGetter;
import org.cyralio.lite.service.BaseService;
import org.cyralio.lite.service.data.request.PageRequest;
import org.cyralio.lite.service.data.request.wrapper.SQueryWrapper;

public class ServiceQueryChain<T> {

    /**
     * Receives every execution call; set once through of().
     */
    private final BaseService<T> service;
    /**
     * Created empty in the constructor and never replaced, so separate chains never share
     * projections, conditions or ordering.
     */
    private final SQueryWrapper<T> wrapper;

    public static <E> ServiceQueryChain<E> of(BaseService<E> service) {
        return new ServiceQueryChain<>(service);
    }

    private ServiceQueryChain(BaseService<T> service) {
        this.service = service;
        this.wrapper = new SQueryWrapper<>();
    }

    public ServiceQueryChain<T> ignoreEmpty() {
        this.wrapper.ignoreEmpty();
        return this;
    }

    public ServiceQueryChain<T> ignoreEmpty(boolean ignoreEmpty) {
        this.wrapper.ignoreEmpty(ignoreEmpty);
        return this;
    }

    /**
     * With one to five getters, Java resolves to these fixed-arity select forms, since fixed-arity
     * candidates are tried before varargs; six or more getters, or an explicit array, reach the
     * varargs form below.
     */
    public ServiceQueryChain<T> select(PropGetter<T, ?> prop) {
        this.wrapper.select(prop);
        return this;
    }

    public ServiceQueryChain<T> select(PropGetter<T, ?> prop0, PropGetter<T, ?> prop1) {
        this.wrapper.select(prop0, prop1);
        return this;
    }

    public ServiceQueryChain<T> select(PropGetter<T, ?> prop0, PropGetter<T, ?> prop1, PropGetter<T, ?> prop2) {
        this.wrapper.select(prop0, prop1, prop2);
        return this;
    }

    public ServiceQueryChain<T> select(PropGetter<T, ?> prop0, PropGetter<T, ?> prop1, PropGetter<T, ?> prop2, PropGetter<T, ?> prop3) {
        this.wrapper.select(prop0, prop1, prop2, prop3);
        return this;
    }


    public ServiceQueryChain<T> select(PropGetter<T, ?> prop0, PropGetter<T, ?> prop1, PropGetter<T, ?> prop2, PropGetter<T, ?> prop3, PropGetter<T, ?> prop4) {
        this.wrapper.select(prop0, prop1, prop2, prop3, prop4);
        return this;
    }


    @SafeVarargs
    public final ServiceQueryChain<T> select(PropGetter<T, ?>... props) {
        this.wrapper.select(props);
        return this;
    }


    public ServiceQueryChain<T> eq(PropGetter<T, ?> prop, Object value) {
        this.wrapper.eq(prop, value);
        return this;
    }

    public ServiceQueryChain<T> eq(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.eq(condition, prop, value);
        return this;
    }

    public ServiceQueryChain<T> eqIn(PropGetter<T, ?> prop, Object value) {
        this.wrapper.eqIn(prop, value);
        return this;
    }

    public ServiceQueryChain<T> eqIn(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.eqIn(condition, prop, value);
        return this;
    }

    public ServiceQueryChain<T> ne(PropGetter<T, ?> prop, Object value) {
        this.wrapper.ne(prop, value);
        return this;
    }

    public ServiceQueryChain<T> ne(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.ne(condition, prop, value);
        return this;
    }

    public ServiceQueryChain<T> isNull(PropGetter<T, ?> prop) {
        this.wrapper.isNull(prop);
        return this;
    }

    public ServiceQueryChain<T> isNull(boolean condition, PropGetter<T, ?> prop) {
        this.wrapper.isNull(condition, prop);
        return this;
    }

    public ServiceQueryChain<T> isNotNull(PropGetter<T, ?> prop) {
        this.wrapper.isNotNull(prop);
        return this;
    }

    public ServiceQueryChain<T> isNotNull(boolean condition, PropGetter<T, ?> prop) {
        this.wrapper.isNotNull(condition, prop);
        return this;
    }


    /**
     * Java picks among the in forms as follows: a Collection argument takes the Collection form,
     * and one plain value takes the Object form since fixed-arity matches are tried first. Several
     * loose values, or an Object[] array, take this varargs form.
     */
    public ServiceQueryChain<T> in(PropGetter<T, ?> prop, Object... values) {
        this.wrapper.in(prop, values);
        return this;
    }

    public ServiceQueryChain<T> in(PropGetter<T, ?> prop, Object values) {
        this.wrapper.in(prop, values);
        return this;
    }

    public ServiceQueryChain<T> in(boolean condition, PropGetter<T, ?> prop, Object values) {
        this.wrapper.in(condition, prop, values);
        return this;
    }

    public ServiceQueryChain<T> in(boolean condition, PropGetter<T, ?> prop, Object... values) {
        this.wrapper.in(condition, prop, values);
        return this;
    }

    public ServiceQueryChain<T> in(PropGetter<T, ?> prop, Collection<?> values) {
        this.wrapper.in(prop, values);
        return this;
    }

    public ServiceQueryChain<T> in(boolean condition, PropGetter<T, ?> prop, Collection<?> values) {
        this.wrapper.in(condition, prop, values);
        return this;
    }

    /**
     * The in-form resolution applies to the notIn forms too; the boolean-first variants only add
     * the condition flag in front.
     */
    public ServiceQueryChain<T> notIn(boolean condition, PropGetter<T, ?> prop, Object values) {
        this.wrapper.notIn(condition, prop, values);
        return this;
    }

    public ServiceQueryChain<T> notIn(PropGetter<T, ?> prop, Object values) {
        this.wrapper.notIn(prop, values);
        return this;
    }

    public ServiceQueryChain<T> notIn(PropGetter<T, ?> prop, Object... values) {
        this.wrapper.notIn(prop, values);
        return this;
    }

    public ServiceQueryChain<T> notIn(boolean condition, PropGetter<T, ?> prop, Object... values) {
        this.wrapper.notIn(condition, prop, values);
        return this;
    }

    public ServiceQueryChain<T> notIn(PropGetter<T, ?> prop, Collection<?> values) {
        this.wrapper.notIn(prop, values);
        return this;
    }

    public ServiceQueryChain<T> notIn(boolean condition, PropGetter<T, ?> prop, Collection<?> values) {
        this.wrapper.notIn(condition, prop, values);
        return this;
    }

    public ServiceQueryChain<T> gt(PropGetter<T, ?> prop, Object value) {
        this.wrapper.gt(prop, value);
        return this;
    }

    public ServiceQueryChain<T> gt(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.gt(condition, prop, value);
        return this;
    }

    public ServiceQueryChain<T> lt(PropGetter<T, ?> prop, Object value) {
        this.wrapper.lt(prop, value);
        return this;
    }

    public ServiceQueryChain<T> lt(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.lt(condition, prop, value);
        return this;
    }

    public ServiceQueryChain<T> gte(PropGetter<T, ?> prop, Object value) {
        this.wrapper.gte(prop, value);
        return this;
    }

    public ServiceQueryChain<T> gte(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.gte(condition, prop, value);
        return this;
    }

    public ServiceQueryChain<T> lte(PropGetter<T, ?> prop, Object value) {
        this.wrapper.lte(prop, value);
        return this;
    }

    public ServiceQueryChain<T> lte(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.lte(condition, prop, value);
        return this;
    }

    public ServiceQueryChain<T> like(PropGetter<T, ?> prop, Object value) {
        this.wrapper.like(prop, value);
        return this;
    }

    public ServiceQueryChain<T> like(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.like(condition, prop, value);
        return this;
    }

    public ServiceQueryChain<T> likeRight(PropGetter<T, ?> prop, Object value) {
        this.wrapper.likeRight(prop, value);
        return this;
    }

    public ServiceQueryChain<T> likeRight(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.likeRight(condition, prop, value);
        return this;
    }

    public ServiceQueryChain<T> likeLeft(PropGetter<T, ?> prop, Object value) {
        this.wrapper.likeLeft(prop, value);
        return this;
    }

    public ServiceQueryChain<T> likeLeft(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.likeLeft(condition, prop, value);
        return this;
    }

    public ServiceQueryChain<T> notLike(PropGetter<T, ?> prop, Object value) {
        this.wrapper.notLike(prop, value);
        return this;
    }

    public ServiceQueryChain<T> notLike(boolean condition, PropGetter<T, ?> prop, Object value) {
        this.wrapper.notLike(condition, prop, value);
        return this;
    }

    public ServiceQueryChain<T> between(PropGetter<T, ?> prop, Object value1, Object value2) {
        this.wrapper.between(prop, value1, value2);
        return this;
    }

    public ServiceQueryChain<T> between(boolean condition, PropGetter<T, ?> prop, Object value1, Object value2) {
        this.wrapper.between(condition, prop, value1, value2);
        return this;
    }


    public ServiceQueryChain<T> notBetween(PropGetter<T, ?> prop, Object value1, Object value2) {
        this.wrapper.notBetween(prop, value1, value2);
        return this;
    }

    public ServiceQueryChain<T> notBetween(boolean condition, PropGetter<T, ?> prop, Object value1, Object value2) {
        this.wrapper.notBetween(condition, prop, value1, value2);
        return this;
    }


    /**
     * When exactly one getter is passed, Java resolves to the single-prop orderByAsc further down
     * instead of this varargs form, because fixed-arity matches win before varargs is considered.
     */
    @SafeVarargs
    public final ServiceQueryChain<T> orderByAsc(PropGetter<T, ?>... props) {
        this.wrapper.orderByAsc(props);
        return this;
    }

    @SafeVarargs
    public final ServiceQueryChain<T> orderByAsc(boolean condition, PropGetter<T, ?>... props) {
        this.wrapper.orderByAsc(condition, props);
        return this;
    }

    @SafeVarargs
    public final ServiceQueryChain<T> orderByDesc(PropGetter<T, ?>... props) {
        this.wrapper.orderByDesc(props);
        return this;
    }

    @SafeVarargs
    public final ServiceQueryChain<T> orderByDesc(boolean condition, PropGetter<T, ?>... props) {
        this.wrapper.orderByDesc(condition, props);
        return this;
    }

    /**
     * With one boolean, that boolean is the direction asc, unlike orderByAsc(boolean, ...) where
     * it is the condition flag. For example, orderBy(true, p) passes asc = true. The two-boolean form
     * takes condition first, then asc.
     */
    @SafeVarargs
    public final ServiceQueryChain<T> orderBy(boolean asc, PropGetter<T, ?>... props) {
        this.wrapper.orderBy(asc, props);
        return this;
    }

    @SafeVarargs
    public final ServiceQueryChain<T> orderBy(boolean condition, boolean asc, PropGetter<T, ?>... props) {
        this.wrapper.orderBy(condition, asc, props);
        return this;
    }

    public ServiceQueryChain<T> orderByAsc(PropGetter<T, ?> prop) {
        this.wrapper.orderByAsc(prop);
        return this;
    }

    public ServiceQueryChain<T> orderByAsc(boolean condition, PropGetter<T, ?> prop) {
        this.wrapper.orderByAsc(condition, prop);
        return this;
    }


    public ServiceQueryChain<T> orderByDesc(PropGetter<T, ?> prop) {
        this.wrapper.orderByDesc(prop);
        return this;
    }

    public ServiceQueryChain<T> orderByDesc(boolean condition, PropGetter<T, ?> prop) {
        this.wrapper.orderByDesc(condition, prop);
        return this;
    }


    public ServiceQueryChain<T> orderBy(boolean asc, PropGetter<T, ?> prop) {
        this.wrapper.orderBy(asc, prop);
        return this;
    }

    public ServiceQueryChain<T> orderBy(boolean condition, boolean asc, PropGetter<T, ?> prop) {
        this.wrapper.orderBy(condition, asc, prop);
        return this;
    }


    /**
     * Forwards a size alone, and the two-int form below adds an offset. When paging, page(...)
     * itself calls wrapper.limit(-1) afterwards, before pageQuery runs.
     */
    public ServiceQueryChain<T> limit(int size) {
        this.wrapper.limit(size);
        return this;
    }

    public ServiceQueryChain<T> limitPage(PageRequest<?> request) {
        this.wrapper.limitPage(request);
        return this;
    }

    /**
     * Takes boxed Integer values, so page numbers can be passed straight from request fields; how
     * null is treated is decided by SQueryWrapper.limitPage.
     */
    public ServiceQueryChain<T> limitPage(Integer pageNumber, Integer pageSize) {
        this.wrapper.limitPage(pageNumber, pageSize);
        return this;
    }

    public ServiceQueryChain<T> limit(int offset, int size) {
        this.wrapper.limit(offset, size);
        return this;
    }

    /**
     * Passes no flag. page(...) later calls selectForUpdate(false) on the result of
     * wrapper.limit(-1), so a lock requested here is followed by that call when paging.
     */
    public ServiceQueryChain<T> selectForUpdate() {
        this.wrapper.selectForUpdate();
        return this;
    }

    public ServiceQueryChain<T> forceMaster() {
        this.wrapper.forceMaster();
        return this;
    }

    /**
     * ☆☆☆ 以上均为构建查询条件的方法, 以下均为执行查询的方法 ☆☆☆
     */
    public List<T> list() {
        // Every list-based helper below calls this, so each of them runs a fresh query rather than
        // reusing an earlier result.
        return service.query(wrapper);
    }

    /**
     * Keys come from applying getter to each row; how duplicate keys are resolved is decided by
     * CollUtil.toMap.
     */
    public Map<String, T> listToMap(Function<T, String> getter) {
        return CollUtil.toMap(this.list(), getter);
    }

    public Map<String, List<T>> listGroupBy(Function<T, String> getter) {
        return CollUtil.groupingBy(this.list(), getter);
    }

    /**
     * Rows that share a key are combined with reduceFunc inside CollUtil.mapReduce. Because it is
     * a BiConsumer it returns nothing, so any merge must happen by changing its arguments.
     */
    public Map<String, T> listMapReduce(Function<T, String> getter, BiConsumer<T, T> reduceFunc) {
        return CollUtil.mapReduce(this.list(), getter, reduceFunc);
    }

    /**
     * Uses the same grouping and reduceFunc as listMapReduce, but CollUtil returns the reduced
     * rows as a list.
     */
    public List<T> listMapReduceAsList(Function<T, String> getter, BiConsumer<T, T> reduceFunc) {
        return CollUtil.mapReduceAsList(this.list(), getter, reduceFunc);
    }


    /**
     * Returns whatever getOne yields, which may be null; oneOpt depends on that.
     */
    public T one() {
        return service.getOne(wrapper);
    }

    /**
     * A null from one() becomes Optional.empty(); a non-null row is wrapped as present.
     */
    public Optional<T> oneOpt() {
        return Optional.ofNullable(this.one());
    }

    /**
     * Passes the same wrapper as list(), so select, order and limit settings go along too;
     * selectCount decides which of them apply.
     */
    public int count() {
        return service.selectCount(wrapper);
    }

    public boolean exists() {
        return service.exists(wrapper);
    }

    /**
     * Runs exactly one exists query and negates its result.
     */
    public boolean notExists() {
        return !this.exists();
    }

    /**
     * Reads pageNumber and pageSize from the request; a null pageRequest fails here with
     * NullPointerException before the wrapper is touched.
     */
    public ListPage<T> page(PageRequest<?> pageRequest) {
        return this.page(pageRequest.getPageNumber(), pageRequest.getPageSize());
    }

    /**
     * Changes the shared wrapper: limit(-1) and then selectForUpdate(false) are applied before
     * pageQuery gets the page number and size separately. Those settings stay on the wrapper for
     * any later execution on this chain.
     */
    public ListPage<T> page(Integer pageNumber, Integer pageSize) {
        wrapper.limit(-1).selectForUpdate(false);
        return service.pageQuery(wrapper, pageNumber, pageSize);
    }

}

/*
 * Adds the non-condition parts of a query on top of AbstractWrapper's condition list. Select and
 * order calls turn method references into property names through getFieldName and record them.
 * Limit calls set or clear an offset and size pair together. Two flags ask for a row lock and a
 * primary read. Whoever runs the query reads this state back through the getters or from the
 * short-keyed JSON form.
 */
package org.cyralio.lite.service.data.request.wrapper;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.cyralio.lite.common.util.NumUtil;
import org.cyralio.lite.common.util.function.PropGetter;
import org.cyralio.lite.service.data.request.PageRequest;

/**
 * Query wrapper: the conditions of AbstractWrapper plus selected fields, ordering, limit and the
 * lock and primary-read flags; every call returns this so calls can be chained.
 */
public class SQueryWrapper<T> extends AbstractWrapper<T, SQueryWrapper<T>> {

    private static final long serialVersionUID = -1873602251846027355L;

    /**
     * Field names to read; null reads every column.
     */
    @JSONField(name = "sl")
    @JsonProperty("sl")
    protected List<String> selects;
    /**
     * Field name to direction (true = asc), in the order given; ordering by a field again replaces
     * its direction but keeps its first position.
     */
    @JSONField(name = "ob")
    @JsonProperty("ob")
    protected LinkedHashMap<String, Boolean> orders;
    /**
     * Both null when there is no limit.
     */
    @JSONField(name = "lo")
    @JsonProperty("lo")
    protected Integer limitOffset;
    /**
     * Always set or cleared together with limitOffset by limit(int, int).
     */
    @JSONField(name = "ls")
    @JsonProperty("ls")
    protected Integer limitSize;
    /**
     * select ... for update
     */
    @JSONField(name = "fu")
    @JsonProperty("fu")
    protected boolean forUpdate;
    /**
     * 强制读主库
     */
    @JSONField(name = "fm")
    @JsonProperty("fm")
    protected boolean forceMaster;

    /**
     * Fixed-arity overloads up to five properties call addSelect in argument order; more than five
     * go to the varargs form.
     */
    public SQueryWrapper<T> select(PropGetter<T, ?> prop) {
        return addSelect(prop);
    }

    public SQueryWrapper<T> select(PropGetter<T, ?> prop0, PropGetter<T, ?> prop1) {
        return addSelect(prop0).addSelect(prop1);
    }

    public SQueryWrapper<T> select(PropGetter<T, ?> prop0, PropGetter<T, ?> prop1, PropGetter<T, ?> prop2) {
        return addSelect(prop0).addSelect(prop1).addSelect(prop2);
    }

    public SQueryWrapper<T> select(PropGetter<T, ?> prop0, PropGetter<T, ?> prop1, PropGetter<T, ?> prop2, PropGetter<T, ?> prop3) {
        return addSelect(prop0).addSelect(prop1).addSelect(prop2).addSelect(prop3);
    }

    public SQueryWrapper<T> select(PropGetter<T, ?> prop0, PropGetter<T, ?> prop1, PropGetter<T, ?> prop2, PropGetter<T, ?> prop3, PropGetter<T, ?> prop4) {
        return addSelect(prop0).addSelect(prop1).addSelect(prop2).addSelect(prop3).addSelect(prop4);
    }

    @SafeVarargs
    public final SQueryWrapper<T> select(PropGetter<T, ?>... props) {
        for (PropGetter<T, ?> prop : props) {
            addSelect(prop);
        }
        return this;
    }

    /**
     * getFieldName runs before the list is created, so a plain lambda throws without leaving an
     * empty list behind. A repeated name is skipped and keeps its first position.
     */
    private SQueryWrapper<T> addSelect(PropGetter<T, ?> prop) {
        String name = getFieldName(prop);
        // Created lazily, so getSelects stays null, meaning every column, until a field is
        // selected.
        if (selects == null) {
            selects = new ArrayList<>(5);
        }
        if (!selects.contains(name)) {
            selects.add(name);
        }
        return this;
    }

    @SafeVarargs
    public final SQueryWrapper<T> orderByAsc(PropGetter<T, ?>... props) {
        return orderBy(true, true, props);
    }

    @SafeVarargs
    public final SQueryWrapper<T> orderByAsc(boolean condition, PropGetter<T, ?>... props) {
        return orderBy(condition, true, props);
    }

    @SafeVarargs
    public final SQueryWrapper<T> orderByDesc(PropGetter<T, ?>... props) {
        return orderBy(true, false, props);
    }

    @SafeVarargs
    public final SQueryWrapper<T> orderByDesc(boolean condition, PropGetter<T, ?>... props) {
        return orderBy(condition, false, props);
    }

    /**
     * With one boolean, that boolean is the direction asc.
     */
    @SafeVarargs
    public final SQueryWrapper<T> orderBy(boolean asc, PropGetter<T, ?>... props) {
        return orderBy(true, asc, props);
    }

    /**
     * When the condition is false, existing orders are left untouched and no property is resolved.
     */
    @SafeVarargs
    public final SQueryWrapper<T> orderBy(boolean condition, boolean asc, PropGetter<T, ?>... props) {
        if (condition) {
            for (PropGetter<T, ?> prop : props) {
                addOrder(prop, asc);
            }
        }
        return this;
    }

    public SQueryWrapper<T> orderByAsc(PropGetter<T, ?> prop) {
        return orderBy(true, true, prop);
    }

    public SQueryWrapper<T> orderByAsc(boolean condition, PropGetter<T, ?> prop) {
        return orderBy(condition, true, prop);
    }

    public SQueryWrapper<T> orderByDesc(PropGetter<T, ?> prop) {
        return orderBy(true, false, prop);
    }

    public SQueryWrapper<T> orderByDesc(boolean condition, PropGetter<T, ?> prop) {
        return orderBy(condition, false, prop);
    }

    /**
     * Here the boolean is the direction, while in orderByAsc(boolean, prop) and
     * orderByDesc(boolean, prop) it is the condition. Mixing them up silently flips or drops an
     * ordering.
     */
    public SQueryWrapper<T> orderBy(boolean asc, PropGetter<T, ?> prop) {
        return orderBy(true, asc, prop);
    }

    public SQueryWrapper<T> orderBy(boolean condition, boolean asc, PropGetter<T, ?> prop) {
        return condition ? addOrder(prop, asc) : this;
    }

    private SQueryWrapper<T> addOrder(PropGetter<T, ?> prop, boolean asc) {
        if (orders == null) {
            orders = new LinkedHashMap<>(5);
        }
        orders.put(getFieldName(prop), asc);
        return this;
    }

    /**
     * A negative size (limit(-1)) removes the limit.
     */
    public SQueryWrapper<T> limit(int size) {
        // Starts at offset 0; for example, limit(10) gives offset 0 and size 10.
        return limit(0, size);
    }

    public SQueryWrapper<T> limit(int offset, int size) {
        // Only a negative size clears the limit; size 0 is stored as a real limit of zero rows.
        if (size < 0) {
            this.limitOffset = null;
            this.limitSize = null;
        } else {
            // A negative offset is raised to 0, so limit(-5, 10) stores offset 0 and size 10.
            this.limitOffset = Math.max(offset, 0);
            this.limitSize = size;
        }
        return this;
    }

    public SQueryWrapper<T> limitPage(PageRequest<?> request) {
        return limitPage(request.getPageNumber(), request.getPageSize());
    }

    /**
     * Page numbers start at 1 (null or below counts as 1); a null or non-positive page size removes
     * the limit.
     */
    public SQueryWrapper<T> limitPage(Integer pageNumber, Integer pageSize) {
        if (!NumUtil.gtZero(pageSize)) {
            return limit(-1);
        }
        int page = NumUtil.gtZero(pageNumber) ? pageNumber : 1;
        // Example: page 3 with size 20 gives limit(40, 20), and a null page number with size 20
        // gives limit(0, 20).
        return limit((page - 1) * pageSize, pageSize);
    }

    public SQueryWrapper<T> selectForUpdate() {
        return selectForUpdate(true);
    }

    /**
     * Passing false turns the lock off again. forceMaster has no such switch: it can only be set
     * to true.
     */
    public SQueryWrapper<T> selectForUpdate(boolean forUpdate) {
        this.forUpdate = forUpdate;
        return this;
    }

    public SQueryWrapper<T> forceMaster() {
        this.forceMaster = true;
        return this;
    }

    /**
     * Returns null when no field was selected; the live list is returned, not a copy.
     */
    public List<String> getSelects() {
        return selects;
    }

    /**
     * Returns null when no order was added.
     */
    public LinkedHashMap<String, Boolean> getOrders() {
        return orders;
    }

    public Integer getLimitOffset() {
        return limitOffset;
    }

    public Integer getLimitSize() {
        return limitSize;
    }

    public boolean isForUpdate() {
        return forUpdate;
    }

    public boolean isForceMaster() {
        return forceMaster;
    }
}

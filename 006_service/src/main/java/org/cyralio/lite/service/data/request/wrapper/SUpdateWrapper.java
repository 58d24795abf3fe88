/*
 * Builds an ordered map from field name to an update operation (mode plus value) for one entity
 * type. Every public method is a thin overload that funnels into addUpdateField, either passing
 * true or a caller's condition, and each returns the same wrapper so calls can be chained. The map
 * is created lazily on the first accepted call and is serialized under the key "up" by both
 * fastjson and Jackson.
 */
package org.cyralio.lite.service.data.request.wrapper;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;

import org.cyralio.lite.common.util.function.PropGetter;
import org.cyralio.lite.common.util.function.StrPropGetter;

public class SUpdateWrapper<T> extends AbstractWrapper<T, SUpdateWrapper<T>> {

    private static final long serialVersionUID = 7695434712267582650L;
    /**
     * Stays null until an update is accepted; insertion order is kept, so operations come out in
     * the order fields were first added.
     */
    @JSONField(name = "up")
    @JsonProperty("up")
    protected LinkedHashMap<String, UpdateField> updateFields;

    public SUpdateWrapper<T> set(PropGetter<T, ?> prop, Object value) {
        // Overloads without a condition always apply; the conditional forms let callers skip a
        // field inline instead of branching.
        return set(true, prop, value);
    }

    public SUpdateWrapper<T> set(boolean condition, PropGetter<T, ?> prop, Object value) {
        return addUpdateField(condition, prop, UpdateMode.SET, value);
    }

    /**
     * setIfAbsent 命令等同于 set mode=nx 参数，请参考 set if absent
     */
    public SUpdateWrapper<T> setIfAbsent(StrPropGetter<T> prop, String value) {
        // StrPropGetter passes as a PropGetter below, so when the getter is a StrPropGetter and
        // the value a String, Java overload resolution picks the SNX form, otherwise the general
        // NX form.
        return setIfAbsent(true, prop, value);
    }

    /**
     * setIfAbsent 命令等同于 set mode=nx 参数，请参考 set if absent
     */
    public SUpdateWrapper<T> setIfAbsent(boolean condition, StrPropGetter<T> prop, String value) {
        // SNX keeps this form apart from the general NX.
        return addUpdateField(condition, prop, UpdateMode.SNX, value);
    }

    /**
     * setIfAbsent 命令等同于 set mode=nx 参数，请参考 set if absent
     */
    public SUpdateWrapper<T> setIfAbsent(PropGetter<T, ?> prop, Object value) {
        return setIfAbsent(true, prop, value);
    }

    /**
     * setIfAbsent 命令等同于 set mode=nx 参数，请参考 set if absent
     */
    public SUpdateWrapper<T> setIfAbsent(boolean condition, PropGetter<T, ?> prop, Object value) {
        return addUpdateField(condition, prop, UpdateMode.NX, value);
    }

    /**
     * setIfPresent 命令等同于 set mode=xx 参数，请参考 set if exists
     */
    public SUpdateWrapper<T> setIfPresent(StrPropGetter<T> prop, String value) {
        return setIfPresent(true, prop, value);
    }

    /**
     * setIfPresent 命令等同于 set mode=xx 参数，请参考 set if exists
     */
    public SUpdateWrapper<T> setIfPresent(boolean condition, StrPropGetter<T> prop, String value) {
        // String-property counterpart of XX, chosen by the same overload rule as SNX.
        return addUpdateField(condition, prop, UpdateMode.SXX, value);
    }

    /**
     * setIfPresent 命令等同于 set mode=xx 参数，请参考 set if exists
     */
    public SUpdateWrapper<T> setIfPresent(PropGetter<T, ?> prop, Object value) {
        return setIfPresent(true, prop, value);
    }

    /**
     * setIfPresent 命令等同于 set mode=xx 参数，请参考 set if exists
     */
    public SUpdateWrapper<T> setIfPresent(boolean condition, PropGetter<T, ?> prop, Object value) {
        return addUpdateField(condition, prop, UpdateMode.XX, value);
    }

    /**
     * min，值比较大的时候才会更新
     */
    public SUpdateWrapper<T> min(PropGetter<T, ?> prop, Object value) {
        return min(true, prop, value);
    }

    /**
     * min，值比较大的时候才会更新
     */
    public SUpdateWrapper<T> min(boolean condition, PropGetter<T, ?> prop, Object value) {
        return addUpdateField(condition, prop, UpdateMode.MIN, value);
    }

    /**
     * max，值比较小的时候才会更新
     */
    public SUpdateWrapper<T> max(PropGetter<T, ?> prop, Object value) {
        return max(true, prop, value);
    }

    /**
     * max，值比较小的时候才会更新
     */
    public SUpdateWrapper<T> max(boolean condition, PropGetter<T, ?> prop, Object value) {
        return addUpdateField(condition, prop, UpdateMode.MAX, value);
    }

    /**
     * 增加值，小于0被认为是减法
     */
    public SUpdateWrapper<T> increase(PropGetter<T, ?> prop, Object value) {
        return increase(true, prop, value);
    }

    /**
     * 增加值，小于0被认为是减法
     */
    public SUpdateWrapper<T> increase(boolean condition, PropGetter<T, ?> prop, Object value) {
        // The value is stored as given; nothing here checks its sign or type.
        return addUpdateField(condition, prop, UpdateMode.INC, value);
    }

    /**
     * 与加法同理，减少值
     */
    public SUpdateWrapper<T> decrease(PropGetter<T, ?> prop, Object value) {
        return decrease(true, prop, value);
    }

    /**
     * 与加法同理，减少值
     */
    public SUpdateWrapper<T> decrease(boolean condition, PropGetter<T, ?> prop, Object value) {
        return addUpdateField(condition, prop, UpdateMode.DEC, value);
    }

    protected final SUpdateWrapper<T> addUpdateField(boolean condition, PropGetter<T, ?> prop, UpdateMode mode, Object value) {
        // A false condition leaves the map untouched, so it may still be null afterward.
        if (!condition) return this;
        String name = getFieldName(prop);
        if (updateFields == null) {
            //初始容量为5
            updateFields = new LinkedHashMap<>(5);
        }
        // A second call for the same name replaces the first, e.g. set(a,1) then increase(a,2)
        // leaves only a as INC 2, in a's original position.
        updateFields.put(name, new UpdateField(mode, value));
        return this;
    }

    public LinkedHashMap<String, UpdateField> getUpdateFields() {
        // Returns the live map itself, or null if no update was ever accepted.
        return this.updateFields;
    }

}

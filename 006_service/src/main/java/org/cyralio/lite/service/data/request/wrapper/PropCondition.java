/*
 * Holds one serializable query condition: a property name, a WhereMode, two single operands and a
 * collection operand. It is filled either through the all-arguments constructor or through the
 * setters. The short JSON keys n, m, v1, v2 and vs are declared for both fastjson and Jackson, so
 * either library writes and reads the same compact form.
 */
package org.cyralio.lite.service.data.request.wrapper;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Collection;

public class PropCondition implements Serializable {
    /**
     * A fixed value, so Java serialization still accepts previously serialized instances after the
     * class is recompiled, as long as the fields stay compatible.
     */
    private static final long serialVersionUID = -2735104018784402245L;

    @JSONField(name = "n")
    @JsonProperty("n")
    private String name;
    @JSONField(name = "m")
    @JsonProperty("m")
    private WhereMode mode;
    @JSONField(name = "v1")
    @JsonProperty("v1")
    private Object value1;
    @JSONField(name = "v2")
    @JsonProperty("v2")
    private Object value2;
    @JSONField(name = "vs")
    @JsonProperty("vs")
    private Collection<?> values;

    public String getName() {
        return name;
    }

    public WhereMode getMode() {
        return mode;
    }

    public Object getValue1() {
        return value1;
    }

    public Object getValue2() {
        return value2;
    }

    public Collection<?> getValues() {
        return values;
    }

    /**
     * The Jackson annotation is repeated on each setter so that input keyed n, m, v1, v2 or vs
     * binds to the matching setter.
     */
    @JsonProperty("n")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("m")
    public void setMode(WhereMode mode) {
        this.mode = mode;
    }

    @JsonProperty("v1")
    public void setValue1(Object value1) {
        this.value1 = value1;
    }

    @JsonProperty("v2")
    public void setValue2(Object value2) {
        this.value2 = value2;
    }

    @JsonProperty("vs")
    public void setValues(Collection<?> values) {
        this.values = values;
    }

    /**
     * The no-argument constructor lets reflective deserializers create an instance before they
     * call the setters.
     */
    public PropCondition() {

    }

    public PropCondition(String name, WhereMode mode, Object value1, Object value2, Collection<?> values) {
        this.name = name;
        this.mode = mode;
        this.value1 = value1;
        this.value2 = value2;
        this.values = values;
    }
}

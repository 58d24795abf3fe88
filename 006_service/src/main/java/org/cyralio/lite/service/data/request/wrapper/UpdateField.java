package org.cyralio.lite.service.data.request.wrapper;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One field update of SUpdateWrapper, serialized with the short keys m and v. The mode says how
 * the value is applied (see UpdateMode).
 */
public class UpdateField implements Serializable {

    private static final long serialVersionUID = 3320854961720385713L;

    @JSONField(name = "m")
    @JsonProperty("m")
    private UpdateMode mode;
    @JSONField(name = "v")
    @JsonProperty("v")
    private Object value;

    /**
     * This constructor is for JSON libraries that create the object empty and fill it through
     * setters.
     */
    public UpdateField() {

    }

    public UpdateField(UpdateMode mode, Object value) {
        this.mode = mode;
        this.value = value;
    }

    public UpdateMode getMode() {
        return mode;
    }

    public Object getValue() {
        return value;
    }

    @JsonProperty("m")
    public void setMode(UpdateMode mode) {
        this.mode = mode;
    }

    @JsonProperty("v")
    public void setValue(Object value) {
        this.value = value;
    }
}

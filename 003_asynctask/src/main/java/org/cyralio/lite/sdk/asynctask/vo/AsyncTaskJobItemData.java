/*
 * Wraps a payload of type D with the name and reference fields stored for that item, and is
 * usually built in one expression that starts with of() and continues through the setters.
 */
package org.cyralio.lite.sdk.asynctask.vo;

import java.io.Serializable;

/**
 * One item of a batch job: the data handed to the handler and the related object recorded with the
 * item. Setters return this for chaining.
 */
public class AsyncTaskJobItemData<D> implements Serializable {
    /**
     * Fixed so serialized forms stay readable across recompiles; D has no bound, so serialization
     * works only when data itself is serializable.
     */
    private static final long serialVersionUID = 4405843793472883364L;

    /** 条目数据 */
    private D data;
    /** 流程条目名称 */
    private String jobItemName;
    /** 关联对象类型 */
    private Integer referenceType;
    /** 关联对象 */
    private String referenceId;
    /** 关联对象编号 */
    private String referenceNo;
    /**
     * Sets only data; the name and reference fields stay null until their setters run.
     */
    public static <D> AsyncTaskJobItemData<D> of(final D data) {
        return new AsyncTaskJobItemData<D>().setData(data);
    }
    public D getData() {
        return data;
    }
    public String getJobItemName() {
        return jobItemName;
    }
    public Integer getReferenceType() {
        return referenceType;
    }
    public String getReferenceId() {
        return referenceId;
    }
    public String getReferenceNo() {
        return referenceNo;
    }
    /**
     * Every setter changes this same instance and hands it back, so a chain never makes copies and
     * anyone holding the instance sees each change.
     */
    public AsyncTaskJobItemData<D> setData(final D data) {
        this.data = data;
        return this;
    }
    public AsyncTaskJobItemData<D> setJobItemName(final String jobItemName) {
        this.jobItemName = jobItemName;
        return this;
    }
    public AsyncTaskJobItemData<D> setReferenceType(final Integer referenceType) {
        this.referenceType = referenceType;
        return this;
    }
    public AsyncTaskJobItemData<D> setReferenceId(final String referenceId) {
        this.referenceId = referenceId;
        return this;
    }
    public AsyncTaskJobItemData<D> setReferenceNo(final String referenceNo) {
        this.referenceNo = referenceNo;
        return this;
    }
    
}

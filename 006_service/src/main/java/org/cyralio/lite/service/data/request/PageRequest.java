/*
 * Holds the page number and page size for a paged query, with setters that return the object cast
 * to its own subtype T so that a subclass declared with itself as T can chain calls.
 */
package org.cyralio.lite.service.data.request;

import java.io.Serial;
import java.io.Serializable;

public class PageRequest<T extends PageRequest<?>> implements Serializable {
    @Serial
    private static final long serialVersionUID = 2113452348160379344L;

    /**
     * Both stay null until set, and no range check is made here.
     */
    protected Integer pageNumber;
    protected Integer pageSize;

    /**
     * The cast is unchecked; it holds only when T is the object's actual class, and otherwise a
     * ClassCastException shows up where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    public T setPage(Integer pageNumber, Integer pageSize) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
        return (T) this;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public Integer getPageSize() {
        return pageSize;
    }
}

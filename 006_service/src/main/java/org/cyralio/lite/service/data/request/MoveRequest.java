/*
 * Carries a move target given as an index within a page and turns it into an absolute index across
 * all pages.
 */
package org.cyralio.lite.service.data.request;

import java.io.Serial;
import java.io.Serializable;

import org.cyralio.lite.common.util.NumUtil;

public class MoveRequest implements Serializable {
    @Serial
    private static final long serialVersionUID = -8532234826272942548L;
    private Integer pageNumber;
    private Integer pageSize;
    private Integer targetIndex;

    /**
     * A null target gives 0 before any page arithmetic.
     */
    public int realTargetIndex() {
        if (targetIndex == null) {
            return 0;
        }
        int result = targetIndex;
        // The page offset is added only when NumUtil.gtZero accepts both page number and size:
        // page 3, size 10, target 4 gives 4 + 20 = 24, while a null page size leaves 4.
        if (NumUtil.gtZero(pageNumber) && NumUtil.gtZero(pageSize)) {
            result += ((pageNumber - 1) * pageSize);
        }
        // Negative results are clamped to 0, so target -5 on page 1 gives 0.
        return Math.max(result, 0);
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public Integer getTargetIndex() {
        return targetIndex;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setTargetIndex(Integer targetIndex) {
        this.targetIndex = targetIndex;
    }
}

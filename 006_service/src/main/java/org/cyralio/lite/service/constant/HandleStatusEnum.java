/*
 * Defines six status constants, each with a non-contiguous integer code (0, 1, 8, 9, 10, 11) and a
 * display name, and resolves a code back to its constant through EnumUtil.
 */
package org.cyralio.lite.service.constant;

import org.cyralio.lite.common.CodeNameEnum;
import org.cyralio.lite.common.util.EnumUtil;

public enum HandleStatusEnum implements CodeNameEnum<Integer> {
    WAIT_HANDLE(0, "待处理"),
    HANDLING(1, "处理中"),
    ERROR(8, "处理异常"),
    FAILURE(9, "处理失败"),
    OK(10, "处理成功"),
    CANCELED(11, "撤销"),
    ;

    private final Integer code;
    private final String name;

    HandleStatusEnum(Integer code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Hands the class and code to EnumUtil, so what comes back for an unknown or null code is
     * decided there.
     */
    public static HandleStatusEnum get(Integer code) {
        return EnumUtil.get(HandleStatusEnum.class, code);
    }

    @Override
    public Integer getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }
}

/*
 * Base listener that accepts signals whose tag matches one of a fixed list of tags given at
 * construction.
 */
package org.cyralio.lite.service.broadcast;

import org.apache.commons.lang3.StringUtils;
import org.cyralio.lite.common.util.NoneConstants;

/**
 * 标准服务信号监听器
 */
public abstract class StandardServerSignalListener implements ServerSignalListener {
    private final String[] tags;

    public StandardServerSignalListener(String... tags) {
        this.tags = tags == null || tags.length == 0 ? NoneConstants.EMPTY_STRINGS : tags;
    }

    @Override
    public boolean supports(String tag) {
        // Matching is by substring and ignores case. For example, tags {"user"} accept the tag
        // "USER_UPDATE". With no tags, nothing matches.
        return StringUtils.containsAnyIgnoreCase(tag, tags);
    }
}

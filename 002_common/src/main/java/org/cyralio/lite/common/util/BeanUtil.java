package org.cyralio.lite.common.util;

import java.util.Collection;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * <p>Bean工具类</p>
 */
public class BeanUtil {

    /**
     * A new instance of type (no-arg constructor) with the properties of source copied by name.
     * Null source gives null.
     */
    public static <T> T toBean(Object source, Class<T> type) {
        if (source == null) return null;
        T target = BeanUtils.instantiateClass(type);
        BeanUtils.copyProperties(source, target);
        return target;
    }

    public static <E> List<E> copyToList(Collection<?> source, Class<E> type) {
        return CollUtil.toList(source, e -> toBean(e, type));
    }
}

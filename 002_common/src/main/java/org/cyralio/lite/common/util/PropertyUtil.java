package org.cyralio.lite.common.util;

import org.cyralio.lite.common.util.bean.BeanDescriptor;
import org.cyralio.lite.common.util.bean.BeanPropertyDescriptor;

/**
 * <p>属性读写工具类，属性不存在时不报错</p>
 */
public class PropertyUtil {

    /**
     * Null when the bean is null or has no readable property of that name.
     */
    public static Object getProperty(Object bean, String name) {
        return bean == null ? null : BeanDescriptor.getInstance(bean.getClass()).readProperty(bean, name);
    }

    /**
     * Does nothing when the bean is null or has no writable property of that name.
     */
    public static void setProperty(Object bean, String name, Object value) {
        if (bean != null) BeanDescriptor.getInstance(bean.getClass()).writeProperty(bean, name, value);
    }

    public static BeanPropertyDescriptor getPropertyDescriptor(Class<?> type, String name) {
        return BeanDescriptor.getInstance(type).propertyDescriptor(name);
    }
}

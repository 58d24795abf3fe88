package org.cyralio.lite.spring;

import java.lang.reflect.Array;

import org.springframework.context.ApplicationContext;

/**
 * Lazy handle on a bean. Creating it does not touch the context, so it can be built in static
 * initialisers. For an array type, get() gives all beans of the component type in their order.
 */
public class SpringBean<T> {

    public static <T> SpringBean<T> of(Class<T> type) {
        return new SpringBean<>(type);
    }

    private final Class<T> type;

    private SpringBean(Class<T> type) {
        this.type = type;
    }

    /**
     * Null when there is no context yet or no matching bean; for an array type, null when there
     * are no beans of the component type.
     */
    @SuppressWarnings("unchecked")
    public T get() {
        ApplicationContext context = SpringUtil.getApplicationContext();
        if (context == null) {
            return null;
        }
        if (type.isArray()) {
            Class<?> componentType = type.getComponentType();
            Object[] beans = context.getBeanProvider(componentType).orderedStream()
                    .toArray(n -> (Object[]) Array.newInstance(componentType, n));
            return beans.length == 0 ? null : (T) beans;
        }
        return context.getBeanProvider(type).getIfAvailable();
    }
}

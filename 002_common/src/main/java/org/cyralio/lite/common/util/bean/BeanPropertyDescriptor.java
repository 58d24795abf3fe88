package org.cyralio.lite.common.util.bean;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import org.springframework.util.ReflectionUtils;

/**
 * 单个Bean属性的描述与读写
 */
public class BeanPropertyDescriptor {

	private final String name;
	private final Class<?> type;
	private final Method readMethod;
	private final Method writeMethod;

	BeanPropertyDescriptor(PropertyDescriptor pd) {
		this.name = pd.getName();
		this.type = pd.getPropertyType();
		this.readMethod = pd.getReadMethod();
		this.writeMethod = pd.getWriteMethod();
		// Public accessors of a non-public class still need this.
		if (readMethod != null) {
			ReflectionUtils.makeAccessible(readMethod);
		}
		if (writeMethod != null) {
			ReflectionUtils.makeAccessible(writeMethod);
		}
	}

	public String propertyName() {
		return name;
	}

	public Class<?> propertyType() {
		return type;
	}

	/**
	 * Null when the property has no getter.
	 */
	public Object read(Object bean) {
		return readMethod == null ? null : ReflectionUtils.invokeMethod(readMethod, bean);
	}

	/**
	 * Ignored when the property has no setter. The value must fit the setter's parameter type.
	 */
	public void write(Object bean, Object value) {
		if (writeMethod != null) {
			ReflectionUtils.invokeMethod(writeMethod, bean, value);
		}
	}
}

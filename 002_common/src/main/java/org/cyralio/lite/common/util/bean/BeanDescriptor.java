package org.cyralio.lite.common.util.bean;

import java.beans.PropertyDescriptor;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.BeanUtils;

/**
 * Bean类的属性描述，每个类只解析一次
 */
public class BeanDescriptor {

	private static final ClassValue<BeanDescriptor> CACHE = new ClassValue<>() {
		@Override
		protected BeanDescriptor computeValue(Class<?> type) {
			return new BeanDescriptor(type);
		}
	};

	public static BeanDescriptor getInstance(Class<?> type) {
		return CACHE.get(type);
	}

	private final Class<?> type;
	/**
	 * Keyed by property name; "class" is left out.
	 */
	private final Map<String, BeanPropertyDescriptor> properties;

	private BeanDescriptor(Class<?> type) {
		this.type = type;
		PropertyDescriptor[] pds = BeanUtils.getPropertyDescriptors(type);
		Map<String, BeanPropertyDescriptor> map = new LinkedHashMap<>(pds.length * 2);
		for (PropertyDescriptor pd : pds) {
			if (!"class".equals(pd.getName())) {
				map.put(pd.getName(), new BeanPropertyDescriptor(pd));
			}
		}
		this.properties = Collections.unmodifiableMap(map);
	}

	public Class<?> type() {
		return type;
	}

	public int propertySize() {
		return properties.size();
	}

	public Collection<BeanPropertyDescriptor> propertyDescriptors() {
		return properties.values();
	}

	/**
	 * Null when the class has no such property.
	 */
	public BeanPropertyDescriptor propertyDescriptor(String name) {
		return properties.get(name);
	}

	/**
	 * Null when there is no such property.
	 */
	public Object readProperty(Object bean, String name) {
		BeanPropertyDescriptor pd = propertyDescriptor(name);
		return pd == null ? null : pd.read(bean);
	}

	/**
	 * Ignored when there is no such property.
	 */
	public void writeProperty(Object bean, String name, Object value) {
		BeanPropertyDescriptor pd = propertyDescriptor(name);
		if (pd != null) {
			pd.write(bean, value);
		}
	}

	/**
	 * A new instance through the no-arg constructor, which may be non-public.
	 */
	public Object newInstance() {
		return BeanUtils.instantiateClass(type);
	}
}

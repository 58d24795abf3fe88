/*
 * Scans a bean's properties and hands each to a handler; flag sets an identifier and returns a
 * scanner.
 */
package org.cyralio.lite.common.util.bean;

/**
 * 属性扫描器
 */
public interface BeanPropertyScanner {
	/**
	 * 扫描器标识
	 */
	BeanPropertyScanner flag(Object flag);

	void scan(Object bean, BeanPropertyScanHandler processor);

	void scan(Object bean, BeanSimplePropertyScanHandler processor);
}

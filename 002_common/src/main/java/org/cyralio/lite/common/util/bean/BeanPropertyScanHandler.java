/*
 * Callback for each scanned bean property; the PropScanMode it returns says whether to scan into
 * that property.
 */
package org.cyralio.lite.common.util.bean;

public interface BeanPropertyScanHandler {
	PropScanMode handle(BeanPropertyContext c);
}

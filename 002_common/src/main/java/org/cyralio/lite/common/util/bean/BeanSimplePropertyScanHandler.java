/*
 * Callback for each scanned property context; it returns nothing, so it cannot choose a scan mode.
 */
package org.cyralio.lite.common.util.bean;

public interface BeanSimplePropertyScanHandler {
	void handle(BeanPropertyContext c);
}

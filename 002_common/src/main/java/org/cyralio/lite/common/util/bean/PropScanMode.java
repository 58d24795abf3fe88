/*
 * Result of a property handler: DEEP means scan into the property further, NOT_DEEP means do not.
 */
package org.cyralio.lite.common.util.bean;

public enum PropScanMode {
	DEEP,//后续对此属性进行深度扫描
	NOT_DEEP,//后续无需对此属性进行深度扫描
	;
}

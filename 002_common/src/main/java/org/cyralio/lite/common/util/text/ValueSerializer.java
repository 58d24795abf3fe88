/*
 * Converts an object to a String, with a SlotFormatPart passed alongside it.
 */
package org.cyralio.lite.common.util.text;

public interface ValueSerializer {
	
	public String serialize(SlotFormatPart slotFormatPart, Object obj);
}

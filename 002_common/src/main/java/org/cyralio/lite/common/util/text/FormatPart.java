/*
 * Contract for format pieces that append text to a TextStringBuilder, from a parameter array or
 * from one object.
 */
package org.cyralio.lite.common.util.text;

import org.apache.commons.text.TextStringBuilder;

public interface FormatPart {
	void append(TextStringBuilder exts, Object[] params);
	
	void appendObj(TextStringBuilder extsb, Object obj);
}

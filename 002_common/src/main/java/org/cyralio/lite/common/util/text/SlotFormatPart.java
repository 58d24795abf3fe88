package org.cyralio.lite.common.util.text;

/**
 * A {} slot of a format, handed to ValueSerializer.
 */
public class SlotFormatPart {
}

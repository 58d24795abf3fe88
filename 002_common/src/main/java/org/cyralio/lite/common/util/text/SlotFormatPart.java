package org.cyralio.lite.common.util.text;

/**
 * A {} slot of a format, handed to ValueSerializer. No format is built yet, so it carries nothing.
 */
public class SlotFormatPart {
}

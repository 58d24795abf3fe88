package org.cyralio.lite.common.util.bean;

/**
 * The property a BeanPropertyScanner hands to its handler. No scanner exists yet, so it carries
 * nothing.
 */
public class BeanPropertyContext {
}

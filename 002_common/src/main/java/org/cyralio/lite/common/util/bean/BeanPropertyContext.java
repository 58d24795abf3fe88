package org.cyralio.lite.common.util.bean;

/**
 * The property a BeanPropertyScanner hands to its handler.
 */
public class BeanPropertyContext {
}

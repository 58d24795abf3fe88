/*
 * Exposes a string identifier and a long sort key for an ordered object.
 */
package org.cyralio.lite.service.data;

public interface SortObj {
    String id();

    long sort();
}

/*
 * Contract for an object that is freed through a destroy call returning nothing.
 */
package org.cyralio.lite.common;

public interface Destroyable {

    void destroy();
}

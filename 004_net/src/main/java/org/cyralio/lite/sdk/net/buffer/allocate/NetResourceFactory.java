/*
 * Creates raw backing objects of a given capacity and reports whether they are direct.
 */
package org.cyralio.lite.sdk.net.buffer.allocate;

public interface NetResourceFactory<T> {

	boolean isDirectResource();

	T createResource(long capacity);

}

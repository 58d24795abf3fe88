/*
 * A releasable region of a raw backing object of type T, given by its offset, length and end
 * within that object.
 */
package org.cyralio.lite.sdk.net.buffer.allocate;

import org.cyralio.lite.common.OnceReleasable;

public interface NetResource<T> extends OnceReleasable {

	boolean isReleased();

	boolean isEnabled();

	T raw();

	long resourceOffset();

	long resourceLength();

	long resourceEnd();

	@Override
	boolean release();
}

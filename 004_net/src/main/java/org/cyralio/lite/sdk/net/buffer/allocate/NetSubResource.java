/*
 * A slice of a parent allocatable resource that shares the parent's raw object. Releasing the
 * slice hands it back to the parent through recycle. With no parent, which only the four-argument
 * constructor allows, the raw object itself is freed.
 */
package org.cyralio.lite.sdk.net.buffer.allocate;

public class NetSubResource<T> extends AbstractNetResource<T> {

	protected final NetAllocatableResource<T> parent;

	public NetSubResource(NetAllocatableResource<T> parent, long resourceOffset, long resourceLength) {
		this(parent, parent.raw(), resourceOffset, resourceLength);
	}

	public NetSubResource(NetAllocatableResource<T> parent, T raw, long resourceOffset, long resourceLength) {
		super(raw, resourceOffset, resourceLength);
		this.parent = parent;
	}

	@Override
	protected void releaseImpl() {
		if (parent != null) {
			parent.recycle(this);
		} else {
			NetResourceUtil.freeResource(raw);
		}
	}

}

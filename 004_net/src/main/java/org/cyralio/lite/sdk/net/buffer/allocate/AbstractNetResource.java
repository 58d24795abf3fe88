/*
 * Base for resources that either wrap a parent resource, taking over its offset and length and
 * passing release on to it, or own a raw buffer directly and free it through NetResourceUtil. Each
 * instance starts enabled and can move to released only once. Subclasses change what release does
 * by overriding releaseImpl.
 */
package org.cyralio.lite.sdk.net.buffer.allocate;

import org.cyralio.lite.common.util.StateReference;

public abstract class AbstractNetResource <T> extends StateReference
		implements NetResource<T> {
	
	protected static final int STATE_ENABLED = 0;
    protected static final int STATE_RELEASED = -1;

	protected final NetResource<T> resource;
	protected final long resourceOffset;
	protected final long resourceLength;
	protected final long resourceEndPos;
	protected final T raw;
	
	protected AbstractNetResource(NetResource<T> resource){
		this(resource, resource.raw());
	}
	/**
	 * Raw may differ from the parent's raw, as when a subclass passes a duplicate view. The end
	 * position is offset plus length, e.g. 4096 + 1024 = 5120.
	 */
	protected AbstractNetResource(NetResource<T> resource, T raw){
		this.resource = resource;
		this.raw = raw;
		this.resourceOffset = resource.resourceOffset();
		this.resourceLength = resource.resourceLength();
		this.resourceEndPos = resourceOffset + resourceLength;
		state = STATE_ENABLED;
	}
	protected AbstractNetResource(T raw, long resourceLength){
		this(raw, 0L, resourceLength);
	}
	protected AbstractNetResource(T raw, long resourceOffset, long resourceLength){
		this.resource = null;
		this.raw = raw;
		this.resourceOffset = resourceOffset;
		this.resourceLength = resourceLength;
		this.resourceEndPos = resourceOffset + resourceLength;
		state = STATE_ENABLED;
	}
	
	@Override
    public boolean isReleased() { return state == STATE_RELEASED; }
	@Override
	public boolean isEnabled() { return state != STATE_RELEASED; }
	@Override
	public long resourceOffset() { return resourceOffset ; }
	@Override
	public long resourceLength() { return resourceLength; }
	@Override
	public long resourceEnd() { return resourceEndPos ; }
	@Override
	public T raw() { return raw; }
	
	@Override
	public boolean release() {
		// The plain read skips the compare-and-set when the resource is already released, and the
		// compare-and-set lets only one concurrent caller run releaseImpl. A failing releaseImpl
		// is only logged, so the resource still counts as released and true is returned.
		if (state != STATE_ENABLED || !STATE_UPDATER.compareAndSet(this, STATE_ENABLED, STATE_RELEASED))
			return false;
		try{
			releaseImpl();
		}catch(Throwable e){
			NetResourceUtil.log.error("resource released error", e);
		}
		return true;
	}
	
	/**
	 * With no parent the raw buffer is freed here; otherwise the parent is released instead and
	 * raw is left alone.
	 */
	protected void releaseImpl(){
		if(resource == null)
			NetResourceUtil.freeResource(raw);
		else
			resource.release();
	}
	
	@Override
	public String toString() {
		return "{offset="+resourceOffset+", length="+resourceLength+"}";
	}
}

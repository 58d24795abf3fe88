/*
 * Caches released blocks per block level in bounded stacks in front of a parent area.
 * allocateBlock pops a cached block and re-enables it, or asks the parent for a resource and wraps
 * it as a local block bound to this area. Releasing a local block hands it to recycleBlock, which
 * subclasses implement, instead of freeing the parent resource, while destroy frees it for real.
 * clearIdleResources destroys up to limit cached blocks per level once the area has been idle past
 * the timeout.
 */
package org.cyralio.lite.sdk.net.buffer.allocate;

import java.util.concurrent.atomic.AtomicReferenceArray;

import org.cyralio.lite.util.collection.StackReferenceArray;

abstract class NetAllocatorCacheArea <T> 
		implements NetAllocatorArea<T>{
	
	final int cacheCapacity;
	final NetAllocatorArea<T> parentArea;
	/**
	 * One slot per block level, indexed by form and filled on first use, so form must stay below
	 * blockLevels.
	 */
	final AtomicReferenceArray<NetLocalResourceBlockArray<T>> blockArrays;
	volatile long lastActiveTime;

	public NetAllocatorCacheArea(int cacheCapacity, NetAllocatorArea<T> parentArea) {
		this.cacheCapacity = cacheCapacity;
		this.parentArea = parentArea;
		
		NetAllocator<T> allocator = parentArea.allocator();
		this.blockArrays = new AtomicReferenceArray<NetLocalResourceBlockArray<T>>(allocator.blockLevels);
		lastActiveTime = System.currentTimeMillis();
	}
	@Override
	public NetAllocator<T> allocator(){ return parentArea.allocator(); }

	@Override
	public NetLocalResourceBlock<T> allocateBlock(int form){
		lastActiveTime = NetAllocatorMonitor.monitorCurrentTime;
		NetLocalResourceBlockArray<T> blockArray = getBlockArray(form);
		NetLocalResourceBlock<T> block = blockArray.array.poll();
		// A recycled block was left released by release(); reset re-enables it, otherwise the
		// caller's later release would return false and never reach recycleBlock.
		if(block != null) block.reset();
		else {
			// When the parent has nothing, null is returned to the caller.
			NetResource<T> resource = parentArea.allocateBlock(form);
			if(resource != null) 
				block = new NetLocalResourceBlock<T>(this, form, resource);
		}
		return block;
	}
	protected abstract void recycleBlock(NetLocalResourceBlock<T> block);
	public long lastActiveTime() { return lastActiveTime; }
	
	/**
	 * Double-checked creation under this area's lock, so concurrent first requests for a level
	 * share one stack.
	 */
	protected NetLocalResourceBlockArray<T> getBlockArray(int form){
		NetLocalResourceBlockArray<T> blockArray = blockArrays.get(form);
		if(blockArray == null)
			synchronized(this){
				blockArray = blockArrays.get(form);
				if(blockArray == null) {
					blockArray = new NetLocalResourceBlockArray<T>(cacheCapacity);
					blockArrays.set(form, blockArray);
				}
			}
		return blockArray;
	}
	
	/**
	 * Nothing is cleared while the area was used within idleTimeout of currentTime.
	 */
	protected void clearIdleResources(long currentTime, long idleTimeout, int limit) {
		if(lastActiveTime > currentTime - idleTimeout)
			return;
		AtomicReferenceArray<NetLocalResourceBlockArray<T>> localBlockArrays = blockArrays;
		int len = localBlockArrays.length();
		NetLocalResourceBlockArray<T> array;
		for(int i=0; i<len; ++i){
			array = localBlockArrays.get(i);
			if(array != null){ array.clearIdleResources(limit); }
		}
	}
	
	static class NetLocalResourceBlockArray <T> {
		
		final StackReferenceArray<NetLocalResourceBlock<T>> array;
		
		public NetLocalResourceBlockArray(int cacheCapacity) {
			array = new StackReferenceArray<NetLocalResourceBlock<T>>(cacheCapacity);
		}
		protected void clearIdleResources(int limit) {
			int i=0;
			NetLocalResourceBlock<T> value;
			while(i < limit && (value = array.tryPoll()) != null){
				value.destroy();
				++i;
			}
			if(i > 0 && NetResourceUtil.log.isDebugEnabled())
			NetResourceUtil.log.debug("clear idle local block, {}", i);
		}
	}
	
	static class NetLocalResourceBlock <T> extends AbstractNetResource<T> implements NetResourceBlock<T>{
		
    	final NetAllocatorCacheArea<T> cacheArea;
    	final int form;
    	
    	final int blockStartPos;
    	final int blockEndPos;
    	
    	int startPos;
    	int endPos;
    	int offset;
    	
    	public NetLocalResourceBlock(
    			NetAllocatorCacheArea<T> cacheArea, int form, NetResource<T> resource
    	) {
    		// Offset and length come from the parent resource, but the block works on a duplicate
    		// of the parent's raw made by NetResourceUtil.
    		super(resource, NetResourceUtil.duplicateResource(resource.raw()));
    		this.cacheArea = cacheArea;
    		this.form = form;
    		this.blockStartPos = (int)resourceOffset;
    		this.blockEndPos = (int)(resourceOffset + resourceLength);
    		startPos(0);
    	}
    	
        /**
         * Same position mapping as DefNetResourceBlock: getBlockPos(startPos) equals
         * blockStartPos.
         */
        public NetResourceBlock<T> startPos(int pos){
    		this.startPos = pos;
    		this.endPos = (int) (startPos + resourceLength);
    		this.offset = blockStartPos - startPos;
    		return this;
    	}
        public int startPos() { return startPos; }
        public int endPos() { return endPos; }
        public int getBlockPos(int pos) { return offset + pos; }

		@Override
		public int blockStartPos() {
			return blockStartPos;
		}

		@Override
		public int blockEndPos() {
			return blockEndPos;
		}
		
		/**
		 * Release returns the block to its own area's cache through recycleBlock rather than
		 * freeing the parent resource.
		 */
		@Override
		protected void releaseImpl() { 
			cacheArea.recycleBlock(this);
		}
		
		@Override
		public T raw() { return raw; }
		
		/**
		 * Frees the underlying parent resource, used when idle cached blocks are cleared.
		 */
		void destroy() { resource.release(); }
		void reset() { state = STATE_ENABLED; }
	}
}

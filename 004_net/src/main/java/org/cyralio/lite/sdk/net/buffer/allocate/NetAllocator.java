/*
 * Pooled allocator in tiers: a per-thread first area built with a shared second area as parent,
 * chosen by thread hash, and second areas wired to fewer center areas. Tables of tableCapacity
 * bytes come from the factory on demand until allocatorMaxCapacity is reached. New tables are
 * added under the tables lock, and a version counter tells lock-free scanners that the list
 * changed so they rescan instead of failing. The allocator registers with NetAllocatorMonitor,
 * whose timeout configs drive clearIdleResources in trimming every tier and freeing idle tables.
 */
package org.cyralio.lite.sdk.net.buffer.allocate;

import io.netty.util.concurrent.FastThreadLocal;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.cyralio.lite.common.IBuilder;
import org.cyralio.lite.common.util.NumUtil;
import org.cyralio.lite.common.util.collection.DefaultDeque;
import org.cyralio.lite.util.ServiceInfo;

public class NetAllocator <T> {
	/**
	 * Level 0 block size; level n means BASE_BLOCK_CAPACITY << n bytes, as maxBlockCapacity and
	 * getBlockCapacity use.
	 */
	protected static final int BASE_BLOCK_CAPACITY = 0x100;
	/**
	 * Per-level cache capacity given to each second area; FIRST_CACHE_CAPACITY plays the same role
	 * for each thread's first area.
	 */
	protected static final int SECOND_CACHE_CAPACITY = 1024;
	protected static final int FIRST_CACHE_CAPACITY = 32;
	
	/**
	 * Builds a thread's first area on its first get: the second area is picked by masking the
	 * thread's hash code, and the new area is recorded in localFirstCacheAreas so cleanup running
	 * on another thread can reach it.
	 */
	private static class LocalAreaThreadLocal <T> extends FastThreadLocal<NetAllocatorFirstArea<T>>{
		
		private final NetAllocator<T> allocator;
		
		private LocalAreaThreadLocal(NetAllocator<T> allocator) {
			this.allocator = allocator;
		}
		
		@Override
		protected NetAllocatorFirstArea<T> initialValue() {
			NetAllocatorSecondArea<T> secondArea = allocator.secondCacheAreas[allocator.areaMask & Thread.currentThread().hashCode()];
			NetAllocatorFirstArea<T> localArea = new NetAllocatorFirstArea<T>(FIRST_CACHE_CAPACITY, secondArea);
			allocator.localFirstCacheAreas.add(localArea);
			return localArea;
		}
	}
	
	private final FastThreadLocal<NetAllocatorFirstArea<T>> threadLocal;
	private final int areaMask;
	protected final NetResourceFactory<T> resourceFactory;
	protected long allocatorMaxCapacity;
	protected final long tableCapacity;
	protected final long cellCapacity;
	protected final int maxBlockCapacity;
	protected final int blockLevels;
	protected final int maxBlockLevel;
	
	/**
	 * Sum of the capacities of the tables in the list; it grows in tryAllocateTable and shrinks
	 * when idle tables are removed, both under the tables lock.
	 */
	private volatile long totalResourceSize;
	/**
	 * Bumped on every change to tables, so allocateResource can tell a failed scan of a stale list
	 * from a full allocator.
	 */
	private volatile long version;
	/**
	 * Time of the last allocateResource call; table cleanup is skipped within 3 s of it.
	 */
	private volatile long lastActiveTime;
	
	private final DefaultDeque<NetResourceTable<T>> tables;
	
	// 多线程分板区
	private final NetAllocatorCenterArea<T>[] centerAreas;
	// 单线程分板区
	private final NetAllocatorSecondArea<T>[] secondCacheAreas;
	private final ConcurrentLinkedDeque<NetAllocatorFirstArea<T>> localFirstCacheAreas;
	
	public static <T> Builder<T> builder(NetResourceFactory<T> resourceFactory){
		return new Builder<T>(resourceFactory);
	}

	public static class Builder<T> implements IBuilder<NetAllocator<T>>{
		
		protected final NetResourceFactory<T> resourceFactory;
		/**
		 * Defaults: a 1 GiB cap over 8 MiB tables allows 128 tables, and 5 levels give blocks from
		 * 256 to 4096 bytes.
		 */
		protected long allocatorMaxCapacity = 1024*1024*1024L;
		protected long tableCapacity = 1024*1024*8L;
		protected int cellCapacity = 1024*256;
		protected int blockLevels = 5;
		
		public Builder(NetResourceFactory<T> resourceFactory) {
			this.resourceFactory = resourceFactory;
		}
		
		public Builder<T> allocatorMaxCapacity(long allocatorMaxCapacity){
			this.allocatorMaxCapacity = allocatorMaxCapacity;
			return this;
		}
		
		public Builder<T> tableCapacity(long tableCapacity){
			this.tableCapacity = tableCapacity;
			return this;
		}
		
		public Builder<T> cellCapacity(int cellCapacity){
			this.cellCapacity = cellCapacity;
			return this;
		}
		
		public Builder<T> blockLevels(int blockLevels){
			this.blockLevels = Math.max(blockLevels, 1);
			return this;
		}
		
		@Override
		public NetAllocator<T> build() {
			return new NetAllocator<T>(this);
		}
	}
	
	protected NetAllocator(Builder<T> builder){
		this.resourceFactory = builder.resourceFactory;
		this.tableCapacity = builder.tableCapacity;
		this.allocatorMaxCapacity = NumUtil.plus.floorMultipleOf(
				builder.allocatorMaxCapacity, builder.tableCapacity);
		this.cellCapacity = builder.cellCapacity;
		this.blockLevels = builder.blockLevels;
		this.maxBlockLevel = blockLevels - 1;
		this.maxBlockCapacity = BASE_BLOCK_CAPACITY << this.maxBlockLevel;
		totalResourceSize = 0L;
		version = 0L;
		lastActiveTime = System.currentTimeMillis();
		tables = new DefaultDeque<NetResourceTable<T>>();
		
		// One center area per 8 processors, at least one, and twice as many second areas. E.g. 16
		// processors give 2 center and 4 second areas with areaMask 3, and second area i feeds
		// center area i & 1.
		int cpuNum = Math.max(ServiceInfo.availableProcessors() >>> 3, 1);
		int areaNum = cpuNum == 1 ? cpuNum : cpuNum << 1;
		int centerAreaMask = cpuNum - 1;
		this.areaMask = areaNum - 1;
		this.centerAreas = new NetAllocatorCenterArea[cpuNum];
		this.secondCacheAreas = new NetAllocatorSecondArea[areaNum];
		this.localFirstCacheAreas = new ConcurrentLinkedDeque<NetAllocatorFirstArea<T>>();
		this.threadLocal = new LocalAreaThreadLocal<T>(this);
		
		for(int i=0; i<cpuNum; ++i)
			centerAreas[i] = new NetAllocatorCenterArea<T>(this);
		for(int i=0; i<areaNum; ++i)
			secondCacheAreas[i] = new NetAllocatorSecondArea<T>(
					SECOND_CACHE_CAPACITY, centerAreas[i & centerAreaMask]);
		
		// 加入allocator监控器
		NetAllocatorMonitor.addAllocator(this);
	}
	
	public long allocatorMaxCapacity() { return allocatorMaxCapacity; }
	/**
	 * A new cap applies to later tryAllocateTable checks; existing tables are kept even if the
	 * total already exceeds it.
	 */
	public NetAllocator<T> allocatorMaxCapacity(long capacity) {
		allocatorMaxCapacity = NumUtil.plus.floorMultipleOf(capacity, tableCapacity);
		return this;
	}
	public boolean isDirectResource(){ return resourceFactory.isDirectResource(); }
	public NetResourceFactory<T> resourceFactory(){ return resourceFactory; }
	public long totalResourceSize(){ return totalResourceSize; }
	
	// block level: log2 of the capacity above the 256-byte base, clamped to the configured levels
	public NetResourceBlock<T> allocate(int length){
		int form = NumUtil.plus.ceilLog2(length) - 8;
		if(form < 0)
			form = 0;
		else if(form > maxBlockLevel)
			form = maxBlockLevel;
		return threadLocal.get().allocateBlock(form);
	}
	/**
	 * Bypasses every cache: a fresh raw of exactly length with no parent, so releasing the block
	 * frees raw itself.
	 */
	public NetResourceBlock<T> directAllocate(long length) {
		return new DefNetResourceBlock<T>(resourceFactory.createResource(length), 0, length);
	}
	/**
	 * E.g. with 5 levels, 100 gives 256, 5000 gives 4096, and a length in between is raised to a
	 * power of two.
	 */
	public int getBlockCapacity(int length) {
		if(length >= this.maxBlockCapacity)
        	return this.maxBlockCapacity;
        else if(length <= BASE_BLOCK_CAPACITY)
        	return BASE_BLOCK_CAPACITY;
        else
        	return NumUtil.plus.ceilPower2(length);
	}
	/**
	 * Scans the tables without a lock. After a failed scan tryAllocateTable either adds a table or
	 * sees that the list changed since the version was read, and either way the scan runs again.
	 * Null comes back only once the cap is reached and no table can serve length.
	 */
	protected NetResource<T> allocateResource(long length){
		lastActiveTime = NetAllocatorMonitor.monitorCurrentTime;
		long version;
		do{
			version = this.version;
			NetResource<T> resource = allocateResource0(length);
			if(resource != null)
				return resource;
		}
		while(tryAllocateTable(version));
		return null;
	}
	private NetResource<T> allocateResource0(long length) {
		NetResourceTable<T> table;
		for(DefaultDeque.DequeIterator<NetResourceTable<T>> iter=tables.iterator(); iter.hasNext(); ){
			table = iter.next();
			if(table == null) continue;
			NetResource<T> resource = table.allocate(length);
			if(resource != null)
				return resource;
		}
		return null;
	}
	/**
	 * Version and cap are checked before and again inside the lock, so threads that failed at the
	 * same version add only one table between them. True means rescan, false means full.
	 */
	private boolean tryAllocateTable(long version) {
		if(version != this.version)
			return true;
		if(this.totalResourceSize >= this.allocatorMaxCapacity)
			return false;
		synchronized(tables){
			if(version != this.version)
				return true;
			if(this.totalResourceSize >= this.allocatorMaxCapacity)
				return false;
			T resource = resourceFactory.createResource(this.tableCapacity);
			NetResourceTable<T> table = new NetResourceTable<T>(
					resource, this.tableCapacity, this.cellCapacity);
			tables.add(table);
			totalResourceSize += this.tableCapacity;
			this.version++;
		}
		return true;
	}
	
	/**
	 * Timeouts scale with fullness: e.g. 960 MiB used of 1 GiB gives p = 93 and the high config,
	 * while 700 MiB gives 68 and the medium one.
	 */
	protected void clearIdleResources(){
		long currentTime = System.currentTimeMillis();
		NetAllocatorMonitor.IdleTimeoutConfig c = NetAllocatorMonitor.LOW_IDLE_TIMEOUT;
		long p = totalResourceSize*100/allocatorMaxCapacity;
		if(p >= 90){
			c = NetAllocatorMonitor.HIGH_IDLE_TIMEOUT;
		}else if(p >= 66){
			c = NetAllocatorMonitor.MEDIUM_IDLE_TIMEOUT;
		}
		
		// 清理thread local
		for(Iterator<NetAllocatorFirstArea<T>> iter=localFirstCacheAreas.iterator(); iter.hasNext(); ){
			NetAllocatorFirstArea<T> cacheArea=iter.next();
			if(cacheArea.isAlive())
				cacheArea.clearIdleResources(currentTime, c.firstAreaTimeout, 16);
			else{
				cacheArea.clearIdleResources(-1L, 0L, 64);
				// Areas whose isAlive is false are dropped from the list once they have been
				// inactive for over 5 s.
				if(cacheArea.lastActiveTime() < currentTime - 5000)
					iter.remove();
			}
		}
		
		// 清理second分配
		for(NetAllocatorSecondArea<T> cacheArea : secondCacheAreas)
			cacheArea.clearIdleResources(currentTime, c.secondAreaTimeout+2000, 256);
		
		// 清理center分配
		for(NetAllocatorCenterArea<T> cacheArea : centerAreas)
			cacheArea.clearIdleResources(currentTime, c.centerAreaTimeout);
		
		//清理allocate
		try{
			// A failure ends cleanup silently; the finally block still logs how long the pass
			// took.
			clearIdleResources(currentTime, c.allocatorTimeout);
		}catch(Throwable e){
			return;
		}finally{
			if(NetResourceUtil.log.isDebugEnabled())
				NetResourceUtil.log.debug("{} clear take:{}ms", 
						this, System.currentTimeMillis() - currentTime);
		}
	}
	private void clearIdleResources(long currentTime, long idleTimeout) {
		// An allocator used within the last 3 s keeps all its tables.
		if(lastActiveTime > currentTime - 3000L){
			return;
		}
		if(tables.isEmpty()){ return; }
		synchronized(tables){
			boolean b = false;
			long idleDeadline = currentTime - idleTimeout;
			NetResourceTable<T> table;
			for(DefaultDeque.DequeIterator<NetResourceTable<T>> iter=tables.iterator(); iter.hasNext(); ){
				table = iter.next();
				if(tryReleaseIdleTable(table, idleDeadline)){
					if(NetResourceUtil.log.isDebugEnabled()){
						String info = "["+resourceFactory.getClass().getSimpleName()
							+"]clear table:"+table.resourceLength();
						NetResourceUtil.log.debug(info);
					}
					iter.remove();
					totalResourceSize -= tableCapacity;
					b = true;
				}
			}
			// One version bump after any removal makes concurrent scanners reread the list.
			if(b) version++;
		}
	}
	private boolean tryReleaseIdleTable( 
			NetResourceTable<T> table, long idleDeadline ) {
		// A table idle past the deadline is removed only if release actually left it released;
		// otherwise it stays listed.
		if(table.lastActiveTime() < idleDeadline){
			table.release();
			return table.isReleased();
		}
		return false;
	}
	
	@Override
	public String toString() {
		// Busy size sums each table's length minus its free capacity, read without the lock.
		long busyResourceSize = 0;
		NetResourceTable<T> table;
		for(DefaultDeque.DequeIterator<NetResourceTable<T>> iter=tables.iterator(); iter.hasNext(); ){
			table = iter.next();
			if(table == null) continue;
			busyResourceSize += table.resourceLength() - table.freeCapacity();
		}
		StringBuilder buff = new StringBuilder("NetAllocator");
		buff.append('[').append(resourceFactory.getClass().getSimpleName()).append(']')
			.append('{').append(busyResourceSize).append('/')
				.append(totalResourceSize).append('}');
		return buff.toString();
	}

}

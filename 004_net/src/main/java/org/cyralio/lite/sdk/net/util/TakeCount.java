/*
 * Adds elapsed times and counts in atomic fields so that several threads can record samples. It
 * logs the running mean every preCount samples and reports the mean on demand.
 */
package org.cyralio.lite.sdk.net.util;

import java.util.concurrent.atomic.AtomicLong;

import org.cyralio.lite.sdk.net.buffer.allocate.NetResourceUtil;

public class TakeCount {
	private final String tag;
	private final int preCount;
	private final int thresholdCount;
	private final AtomicLong sumTakeTime;
	private final AtomicLong count;
	
	public TakeCount(String tag) {
		this(tag, 10000);
	}
	
	public TakeCount(String tag, int preCount) {
		this.sumTakeTime = new AtomicLong();
		this.count       = new AtomicLong();
		this.tag         = tag;
		this.preCount    = preCount;
		this.thresholdCount = preCount * 100;
	}
	
	public long add(long take) {
		long sum = sumTakeTime.addAndGet(take);
		long c = count.incrementAndGet();
		// preCount must be nonzero, because the modulo divides by it. With preCount 10000, samples
		// 10000, 20000 and so on log the mean: a sum of 25000000000 over 10000 samples gives
		// 2500000, printed as 2.5ms, so inputs are taken as nanoseconds.
		if (c % preCount == 0) {
			int v = (int)(sum / c);
			String message = tag + ":" + v/1000000.0 + "ms";
			NetResourceUtil.log.info(message);
		}
		return c;
	}
	
	public long average() {
		// The max with 1 avoids dividing by zero before any sample is added, so the result is 0.
		return sumTakeTime.get() / Math.max(count.get(), 1);
	}

	public String getTag() {
		return tag;
	}

	public int getPreCount() {
		return preCount;
	}

	public int getThresholdCount() {
		return thresholdCount;
	}

	public AtomicLong getSumTakeTime() {
		return sumTakeTime;
	}

	public AtomicLong getCount() {
		return count;
	}
}

/*
 * Steps through retry intervals using an atomic counter that starts at -1, meaning no attempt has
 * been counted yet; reset puts it back to -1.
 */
package com.alipay.iot.bpaas.api.remoteview;

import java.util.concurrent.atomic.AtomicInteger;

public class RetryPolicy {

	public final int[] intervals;

	public final AtomicInteger counter = new AtomicInteger(-1);

	public RetryPolicy(int... intervals) {
		this.intervals = intervals;
	}

	public void reset() {
		counter.set(-1);
	}

	public Integer defaultValue;

	public void setDefaultValue(Integer defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Before the first increment, or with no intervals, this returns defaultValue or 0; past the
	 * end it repeats the last interval. Example: with {1, 2, 5}, next() returns 1, 2, 5, then 5
	 * again.
	 */
	public int current() {
		int[] intervals = this.intervals;
		if (null!=intervals && intervals.length >0) {
			int count = counter.get();
			if (count > -1) {
				if (count < intervals.length) {
					return intervals[count];
				}
				return intervals[intervals.length - 1];
			}
		}
		if (null != defaultValue) {
			return defaultValue;
		}
		return 0;
	}

	public int getCount() {
		return counter.get();
	}

	public void increment() {
		counter.incrementAndGet();
	}

	public int next() {
		counter.incrementAndGet();
		return current();
	}

}

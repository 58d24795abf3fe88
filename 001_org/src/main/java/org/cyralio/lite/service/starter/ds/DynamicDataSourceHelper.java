/*
 * Keeps a per-thread stack of data source names whose last entry is the current one that
 * DynamicConnection routes to. useDataSource pushes a name and returns the stack itself as a
 * Closeable whose close pops the last entry. In try-with-resources this restores the previous
 * name, so nested uses must close in reverse order.
 */
package org.cyralio.lite.service.starter.ds;

import java.io.Closeable;

import org.cyralio.lite.common.thread.OnceRequestContext;
import org.cyralio.lite.common.thread.ThreadContext;
import org.cyralio.lite.common.util.collection.DynamicArray;

public class DynamicDataSourceHelper {

	private DynamicDataSourceHelper() {

	}

	private static class DynamicDataSourceStack extends DynamicArray<String> implements OnceRequestContext, Closeable {

		/**
		 * 默认构造方法.
		 */
		public DynamicDataSourceStack() {
			super(2, 2);
		}

		@Override
		public void close() {
			this.pollLast();
		}

	}

	private static final ThreadContext<DynamicDataSourceStack> DS_STACK_CONTEXT = new ThreadContext<>(
			DynamicDataSourceStack::new);

	public static String currentDataSource() {
		DynamicDataSourceStack stack = DS_STACK_CONTEXT.val();
		// Returns null when the thread has no stack yet or the stack is empty.
		return stack == null ? null : stack.last();
	}

	public static Closeable useDataSource(String dataSourceName) {
		DynamicDataSourceStack stack = DS_STACK_CONTEXT.get();
		stack.add(dataSourceName);
		return stack;
	}

	public static String pollDataSource() {
		DynamicDataSourceStack stack = DS_STACK_CONTEXT.val();
		return stack == null ? null : stack.pollLast();
	}
}

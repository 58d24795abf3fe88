/*
 * Helpers for freeing raw resources: a reflective path that cleans direct ByteBuffers, a
 * type-dispatched free for other objects, and a logger shared by the allocator classes. At class
 * load it looks up the buffer's cleaner method and that cleaner's clean method. When either lookup
 * yields nothing, freeBuffer does nothing.
 */
package org.cyralio.lite.sdk.net.buffer.allocate;

import java.io.Closeable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.cyralio.lite.common.Destroyable;
import org.cyralio.lite.common.OnceDestroyable;
import org.cyralio.lite.common.OnceReleasable;
import org.cyralio.lite.common.Releasable;
import org.cyralio.lite.common.util.ClassUtil;

public class NetResourceUtil {

	public static final Logger log = LoggerFactory.getLogger("org.cyralio.lite.sdk.net.allocator");

	private static Method cleanerMethod;
	private static Method cleanMethod;

	static {
		try {
			Class<?> type = Class.forName("java.nio.DirectByteBuffer");
			cleanerMethod = ClassUtil.getMethod(type, "cleaner");
			if (cleanerMethod != null) {
				cleanMethod = ClassUtil.getMethod(cleanerMethod.getReturnType(), "clean");
			}
		} catch (ClassNotFoundException e) {
			// ignore
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T duplicateResource(T resource) {
		if (resource instanceof ByteBuffer) {
			// A duplicate shares the buffer's content but has its own position and limit; other
			// types are returned unchanged.
			return (T) ((ByteBuffer) resource).duplicate();
		}

		return resource;
	}

	public static void freeBuffer(ByteBuffer buffer) {
		// Heap buffers get no explicit free.
		if (buffer.isDirect()) {
			if (cleanerMethod != null && cleanMethod != null) {
				try {
					Object cleaner = cleanerMethod.invoke(buffer);
					if (cleaner != null)
						cleanMethod.invoke(cleaner);
				} catch (InvocationTargetException | IllegalAccessException e) {
					// ignore
				}
			}
		}
	}

	public static void freeResource(Object resource) {
		try {
			// Only the first matching type in this order is used; an object of none of these types
			// is left untouched.
			if (resource instanceof ByteBuffer) {
				freeBuffer((ByteBuffer) resource);
			} else if (resource instanceof Closeable) {
				((Closeable) resource).close();
			} else if (resource instanceof Releasable) {
				((Releasable) resource).release();
			} else if (resource instanceof OnceReleasable) {
				((OnceReleasable) resource).release();
			} else if (resource instanceof Destroyable) {
				((Destroyable) resource).destroy();
			} else if (resource instanceof OnceDestroyable) {
				((OnceDestroyable) resource).destroy();
			}
		} catch (Throwable e) {
			// Any failure, including one from close or destroy, is logged and not rethrown.
			log.error("resource release error", e);
		}
	}

}

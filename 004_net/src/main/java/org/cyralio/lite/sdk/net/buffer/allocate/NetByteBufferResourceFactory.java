/*
 * Creates ByteBuffer resources, direct or heap according to a flag fixed at construction.
 * DIRECT_INSTANCE and HEAP_INSTANCE cover both cases, and the no-argument constructor defaults to
 * direct.
 */
package org.cyralio.lite.sdk.net.buffer.allocate;

import java.nio.ByteBuffer;

public class NetByteBufferResourceFactory implements NetResourceFactory<ByteBuffer> {

	public static final NetByteBufferResourceFactory DIRECT_INSTANCE = new NetByteBufferResourceFactory(true);
	public static final NetByteBufferResourceFactory HEAP_INSTANCE = new NetByteBufferResourceFactory(false);

	private final boolean direct;

	protected NetByteBufferResourceFactory() {
		this(true);
	}

	protected NetByteBufferResourceFactory(boolean direct) {
		this.direct = direct;
	}

	@Override
	public boolean isDirectResource() {
		return direct;
	}

	@Override
	public ByteBuffer createResource(long capacity) {
		// Capacity is narrowed to int because both ByteBuffer factory methods take an int.
		return direct ? ByteBuffer.allocateDirect((int) capacity) : ByteBuffer.allocate((int) capacity);
	}

}

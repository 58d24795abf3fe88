/*
 * Creates plain heap byte arrays as allocator resources; the requested capacity is narrowed to
 * int, so callers must keep it within int range.
 */
package org.cyralio.lite.sdk.net.buffer.allocate;

public class NetByteArrayResourceFactory implements NetResourceFactory<byte[]> {

	public static final NetByteArrayResourceFactory INSTANCE = new NetByteArrayResourceFactory();

	protected NetByteArrayResourceFactory() {}

	@Override
	public boolean isDirectResource() {
		return false;
	}

	@Override
	public byte[] createResource(long capacity) {
		return new byte[(int) capacity];
	}

}

/*
 * Lets code that writes to an OutputStream fill a NetBuffer, passing each write straight through;
 * closing the stream leaves the buffer untouched and usable.
 */
package org.cyralio.lite.sdk.net.buffer;

import java.io.OutputStream;

/**
 * 写缓冲区的输出流
 */
public class NetByteBufferOutputStream extends OutputStream {
	private final NetBuffer buffer;

	public NetByteBufferOutputStream(NetBuffer buffer) {
		super();
		this.buffer = buffer;
	}

	public void write(int b) {
		buffer.write(b);
	}

	public void write(byte[] b) {
		buffer.write(b);
	}

	public void write(byte[] b, int off, int len) {
		buffer.write(b, off, len);
	}

	public void flush() {
		// do nothing
	}

	public void close() {
		// do nothing
	}
}

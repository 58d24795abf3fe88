/*
 * Adapts a NetBuffer to the InputStream API; reads, skip, mark and reset all move the buffer's own
 * read position, and the stream keeps no position of its own.
 */
package org.cyralio.lite.sdk.net.buffer;

import java.io.InputStream;

/**
 * 读缓冲区的输入流
 */
public class NetByteBufferInputStream extends InputStream {
	private final NetBuffer buffer;

	public NetByteBufferInputStream(NetBuffer buffer) {
		super();
		this.buffer = buffer;
	}

	public int read() {
		if (buffer.readableLength() < 1) {
			return -1;
		}
		// Masking turns the signed byte into 0..255, so a stored byte of -1 is never confused with
		// end of stream.
		return buffer.read() & 0xFF;
	}

	public int read(byte[] b) {
		return buffer.read(b);
	}

	public int read(byte[] b, int off, int len) {
		return buffer.read(b, off, len);
	}

	public long skip(long n) {
		// Clamped to the readable length: skipping 10 with 4 readable advances the read position
		// by 4 and returns 4.
		int m = (int) Math.min(n, buffer.readableLength());
		buffer.readPos(buffer.readPos() + m);
		return m;
	}

	public int available() {
		return buffer.readableLength();
	}

	public void close() {
		// do nothing
	}

	/**
	 * readLimit is ignored; the buffer's marked read position is the mark.
	 */
	public void mark(int readLimit) {
		buffer.markReadPos();
	}

	public void reset() {
		buffer.resetReadPos();
	}

	public boolean markSupported() {
		return true;
	}
}

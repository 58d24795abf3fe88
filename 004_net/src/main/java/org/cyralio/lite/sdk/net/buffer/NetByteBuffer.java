/*
 * Implements the same reads and writes over blocks that are ByteBuffers from the direct allocator.
 * The code expects _getBuffer(pos) to return a block view positioned at pos, with remaining equal
 * to the bytes left in that block, and then uses relative get and put on it. Channel methods move
 * bytes directly between channel and block views. Stream methods stage through a heap array from
 * CodecUtil and reuse the array read and write paths. Multi-byte values use ByteBuffer's get and
 * put methods when they fit in the current block; otherwise they go to the parent.
 */
package org.cyralio.lite.sdk.net.buffer;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import org.cyralio.lite.sdk.net.buffer.allocate.NetAllocators;
import org.cyralio.lite.util.codec.CodecUtil;

import lombok.SneakyThrows;

/**
 * ByteBuffer
 *
 */
public abstract class NetByteBuffer<R> extends AbstractNetBuffer<R, ByteBuffer> {
	protected NetByteBuffer(R raw) {
		super(NetAllocators.defaultDirectAllocator(), true, raw);
	}

	@Override
	public void transferTo(int readPos, NetBuffer targetBuffer, int targetOffset, int len) {
		if (targetBuffer == null || len < 1) {
			return;
		}

		int rPos = readPos;
		int remain = len;
		targetBuffer.ensureCapacity(targetOffset + len);
		// When the target is this same buffer, a duplicate is passed so the target's write works
		// on its own position and limit instead of changing the source view during the copy.
		boolean duplicate = this == targetBuffer;
		do {
			ByteBuffer sBuf = _getBuffer(rPos);
			int read = Math.min(remain, sBuf.remaining());
			// Narrowing the limit makes the target's write consume exactly read bytes from this
			// block.
			sBuf.limit(sBuf.position() + read);
			targetBuffer.writePos(targetOffset).write(duplicate ? sBuf.duplicate() : sBuf);
			remain -= read;
			rPos += read;
			targetOffset += read;
		} while (remain > 0);
	}

	@Override
	public int write(byte[] buf, int off, int len) {
		if (buf == null || len < 1) {
			return 0;
		}

		int pos = this.writePos;
		int remain = len;
		ensureCapacity(pos + len);
		do {
			ByteBuffer buffer = _getBuffer(pos);
			int wrote = Math.min(buffer.remaining(), remain);
			if (wrote > 0) {
				buffer.put(buf, off, wrote);
				remain -= wrote;
				off += wrote;
				pos += wrote;
			} else {
				// A block with no room ends the loop instead of retrying the same position
				// forever.
				break;
			}
		} while (remain > 0);
		writePos = pos;
		return len;
	}

	@Override
	public int write(ByteBuffer buf) {
		if (buf == null) {
			return 0;
		}

		int len = buf.remaining();
		if (len < 1) {
			return 0;
		}

		int pos = this.writePos;
		int remain = len;
		ensureCapacity(pos + len);
		do {
			ByteBuffer buffer = _getBuffer(pos);
			int wrote = Math.min(buffer.remaining(), remain);
			if (wrote > 0) {
				int limit = buf.limit();
				// Narrows buf's limit so put copies only wrote bytes, then restores it so the rest
				// of buf is still visible for the next block. For example, with 10 bytes remaining
				// and a block with room for 4, 4 are copied and 6 remain.
				buffer.put(buf.limit(buf.position() + wrote));
				buf.limit(limit);
				remain -= wrote;
				pos += wrote;
			} else {
				break;
			}
		} while (remain > 0);
		writePos = pos;
		return len;
	}

	@Override
	@SneakyThrows
	public int write(InputStream stream) {
		if (stream == null) {
			return 0;
		}

		byte[] buffer = CodecUtil.plus.getBuffer().heapBuffer();
		int totalWrote = 0;
		final int bufLen = buffer.length;

		int read;
		do {
			read = stream.read(buffer);
			if (read > 0) {
				write(buffer, 0, read);
				totalWrote += read;
			}
		} while (read == bufLen);
		return totalWrote == 0 ? -1 : totalWrote;
	}

	@Override
	@SneakyThrows
	public int write(InputStream stream, int len) {
		if (stream == null || len < 1) {
			return 0;
		}

		byte[] buffer = CodecUtil.plus.getBuffer().heapBuffer();
		int totalWrote = 0;
		int remain = len;
		final int bufLen = buffer.length;

		int capacity;
		int read;
		do {
			capacity = Math.min(bufLen, remain);
			read = stream.read(buffer, 0, capacity);
			if (read > 0) {
				write(buffer, 0, read);
				totalWrote += read;
				remain -= read;
			}
		} while (read == capacity && remain > 0);
		return totalWrote == 0 ? -1 : totalWrote;
	}

	@Override
	@SneakyThrows
	public int write(ReadableByteChannel channel) {
		if (channel == null) {
			return 0;
		}

		int totalWrote = 0;
		int pos = this.writePos;
		int capacity;
		int wrote;
		do {
			ensureCapacity(pos + 1);
			ByteBuffer buffer = _getBuffer(pos);
			capacity = buffer.remaining();
			wrote = channel.read(buffer);
			if (wrote > 0) {
				pos += wrote;
				writePos = pos;
				totalWrote += wrote;
			}
		} while (wrote == capacity);
		return totalWrote == 0 ? -1 : totalWrote;
	}

	@Override
	@SneakyThrows
	public int write(ReadableByteChannel channel, int len) {
		if (channel == null || len < 1) {
			return 0;
		}

		int totalWrote = 0;
		int capacity;
		int remain = len;

		int pos = this.writePos;
		ensureCapacity(pos + len);
		int wrote = 0;
		do {
			ByteBuffer buffer = _getBuffer(pos);
			// The block view's limit is capped at the bytes still owed, so the channel can never
			// fill past len.
			capacity = Math.min(remain, buffer.remaining());
			if (capacity > 0) {
				buffer.limit(buffer.position() + capacity);
				wrote = channel.read(buffer);
				if (wrote > 0) {
					pos += wrote;
					writePos = pos;
					totalWrote += wrote;
					remain -= wrote;
				}
			} else {
				break;
			}
		} while (wrote == capacity && remain > 0);
		// Nothing read: -1 only at end of stream; a channel with no data yet gives 0, as Netty expects.
		return totalWrote == 0 ? wrote : totalWrote;
	}

	/**
	 * Returns 0 for a null array or non-positive len, and -1 when nothing is readable; otherwise
	 * it copies and returns the clamped len.
	 */
	@Override
	public int read(byte[] buf, int off, int len) {
		if (buf == null || len < 1) {
			return 0;
		}

		len = Math.min(len, readableLength());
		if (len < 1) {
			return -1;
		}


		int remain = len;
		int pos = this.readPos;
		do {
			ByteBuffer buffer = _getBuffer(pos);
			int read = Math.min(buffer.remaining(), remain);
			if (read > 0) {
				buffer.get(buf, off, read);
				off += read;
				pos += read;
				remain -= read;
			} else {
				break;
			}
		} while (remain > 0);
		readPos = pos;
		return len;
	}

	@Override
	public int read(ByteBuffer buf) {
		if (buf == null) {
			return 0;
		}

		int len = Math.min(buf.remaining(), readableLength());
		if (len < 1) {
			return 0;
		}

		int remain = len;
		int pos = readPos;
		do {
			ByteBuffer buffer = _getBuffer(pos);
			int read = Math.min(buffer.remaining(), remain);
			if (read > 0) {
				// Without this limit, put would drain the whole block view into buf, past the
				// bytes counted here.
				buffer.limit(buffer.position() + read);
				buf.put(buffer);
				pos += read;
				remain -= read;
			} else {
				break;
			}
		} while (remain > 0);
		readPos = pos;
		return len;
	}

	@Override
	@SneakyThrows
	public int read(WritableByteChannel channel, int len) {
		if (channel == null || len < 1) {
			return 0;
		}
		len = Math.min(len, readableLength());
		if (len < 1) {
			return -1;
		}

		int totalRead = 0;
		int remain = len;
		int pos = readPos;
		do {
			ByteBuffer buffer = _getBuffer(pos);
			int capacity = Math.min(remain, buffer.remaining());
			if (capacity > 0) {
				buffer.limit(buffer.position() + capacity);
				int read = channel.write(buffer);
				if (read > 0) {
					pos += read;
					totalRead += read;
					remain -= read;
				}
				if (read != capacity || remain < 1) {
					break;
				}
			} else {
				break;
			}
		} while (true);
		this.readPos = pos;
		return totalRead == 0 ? -1 : totalRead;
	}

	@Override
	@SneakyThrows
	public int read(OutputStream stream, int len) {
		if (stream == null || len < 1) {
			return 0;
		}
		len = Math.min(len, readableLength());
		if (len < 1) {
			return -1;
		}

		byte[] buffer = CodecUtil.plus.getBuffer().heapBuffer();
		int totalRead = 0;
		int remain = len;
		int bufLen = buffer.length;
		int pos = readPos;
		int wrote;
		do {
			// The inner read already advances readPos. The final assignment sets it to the same start plus the
			// bytes written.
			wrote = read(buffer, 0, Math.min(bufLen, remain));
			if (wrote > 0) {
				stream.write(buffer, 0, wrote);
				pos += wrote;
				totalRead += wrote;
				remain -= wrote;
			}
		} while (remain > 0 && wrote > 0);
		readPos = pos;
		return totalRead == 0 ? -1 : totalRead;
	}

	@Override
	protected void _writeByte(int pos, int b) {
		// The relative put advances only the block view's own position, not writePos.
		_getBuffer(pos).put((byte) b);
	}

	@Override
	protected void _writeShort(int pos, int value) {
		ByteBuffer buffer = _getBuffer(pos);
		// 因为这个encoder无法处理正好在buffer末尾写一个short值的情况，这种情况会导致buffer溢出异常
		if (buffer.remaining() < 2) {
			super._writeShort(pos, value);
		} else {
			buffer.putShort((short) value);
		}
	}

	@Override
	protected void _writeInt(int pos, int value) {
		ByteBuffer buffer = _getBuffer(pos);
		// 因为这个encoder无法处理正好在buffer末尾写一个int值的情况，这种情况会导致buffer溢出异常
		if (buffer.remaining() < 4) {
			super._writeInt(pos, value);
		} else {
			buffer.putInt(value);
		}
	}

	@Override
	protected void _writeLong(int pos, long value) {
		ByteBuffer buffer = _getBuffer(pos);
		// 因为这个encoder无法处理正好在buffer末尾写一个long值的情况，这种情况会导致buffer溢出异常
		if (buffer.remaining() < 8) {
			super._writeLong(pos, value);
		} else {
			buffer.putLong(value);
		}
	}

	@Override
	protected byte _readByte(int pos) {
		// The relative get advances only the block view's own position, not readPos.
		return _getBuffer(pos).get();
	}

	@Override
	protected short _readShort(int pos) {
		ByteBuffer buffer = _getBuffer(pos);
		// 因为这个encoder无法处理正好在buffer末尾读取一个short值的情况，这种情况会导致buffer溢出异常
		return buffer.remaining() < 2 ? super._readShort(pos) : buffer.getShort();
	}

	@Override
	protected int _readInt(int pos) {
		ByteBuffer buffer = _getBuffer(pos);
		// 因为这个encoder无法处理正好在buffer末尾读取一个int值的情况，这种情况会导致buffer溢出异常
		return buffer.remaining() < 4 ? super._readInt(pos) : buffer.getInt();
	}

	@Override
	protected long _readLong(int pos) {
		ByteBuffer buffer = _getBuffer(pos);
		// 因为这个encoder无法处理正好在buffer末尾读取一个long值的情况，这种情况会导致buffer溢出异常
		return buffer.remaining() < 8 ? super._readLong(pos) : buffer.getLong();
	}

	/**
	 * Must return the block view for pos, already positioned at pos's offset inside that block,
	 * because every relative get and put above depends on it.
	 */
	protected abstract ByteBuffer _getBuffer(int pos);
}

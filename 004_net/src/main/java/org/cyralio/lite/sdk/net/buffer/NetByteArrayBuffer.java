/*
 * Reads and writes a buffer whose storage is a series of byte-array blocks, where a subclass maps
 * each absolute position to its block through _getBuffer. Each bulk method runs the same loop:
 * fetch the block for the current position, copy the smaller of the bytes still wanted and
 * getBlockRemain(pos) at index getBlockPos(pos), advance, and repeat. readPos or writePos is
 * updated once, after the loop. Writes call ensureCapacity before touching blocks so every block
 * in the target range exists. Channel transfers stage bytes through a direct ByteBuffer from
 * CodecUtil. Multi-byte values are big-endian and handled in place when they fit in one block;
 * otherwise they go to the parent.
 */
package org.cyralio.lite.sdk.net.buffer;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import org.apache.commons.lang3.ArrayUtils;
import org.cyralio.lite.sdk.net.buffer.allocate.DefNetResourceBlock;
import org.cyralio.lite.sdk.net.buffer.allocate.NetAllocators;
import org.cyralio.lite.sdk.net.buffer.allocate.NetResourceBlock;
import org.cyralio.lite.util.codec.CodecUtil;

import lombok.SneakyThrows;

/**
 * byte[]
 *
 */
public abstract class NetByteArrayBuffer<T> extends AbstractNetBuffer<T, byte[]> {
	/**
	 * One shared block over a zero-length array, with both offsets zero, so a block with no
	 * storage never needs a new instance.
	 */
	public static final NetResourceBlock<byte[]> EMPTY_BLOCK = new DefNetResourceBlock<>(ArrayUtils.EMPTY_BYTE_ARRAY, 0L, 0L);

	protected NetByteArrayBuffer(T buffer) {
		// Pairs the default heap allocator with the false flag, where the ByteBuffer variant
		// passes the direct allocator and true.
		super(NetAllocators.defaultHeapAllocator(), false, buffer);
	}

	@Override
	public void transferTo(int readPos, NetBuffer targetBuffer, int targetOffset, int len) {
		if (targetBuffer == null || len < 1) {
			return;
		}

		int rPos = readPos;
		int remain = len;
		// The target is grown once for the whole range, so the per-block writes below never need
		// to allocate.
		targetBuffer.ensureCapacity(targetOffset + len);
		do {
			NetResourceBlock<byte[]> sBuf = _getBuffer(rPos);
			int read = Math.min(remain, sBuf.getBlockRemain(rPos));
			// The target's writePos is set again on every pass, so each slice lands right after
			// the previous one.
			targetBuffer.writePos(targetOffset).write(sBuf.raw(), sBuf.getBlockPos(rPos), read);
			remain -= read;
			rPos += read;
			targetOffset += read;
		} while (remain > 0);
	}

	@Override
	public int read(byte[] buf, int off, int len) {
		if (buf == null || len < 1) {
			return 0;
		}

		int pos = this.readPos;
		len = Math.min(len, writePos - pos);
		if (len < 1) {
			return -1;
		}

		int remain = len;
		int read;
		do {
			NetResourceBlock<byte[]> block = _getBuffer(pos);
			read = Math.min(remain, block.getBlockRemain(pos));
			// A block that reports no remaining bytes ends the loop instead of spinning on it.
			if (read > 0) {
				System.arraycopy(block.raw(), block.getBlockPos(pos), buf, off, read);
				pos += read;
				off += read;
				remain -= read;
			}
		} while (remain > 0 && read > 0);
		readPos = pos;
		return len;
	}

	@Override
	public int read(ByteBuffer buf) {
		if (buf == null) {
			return 0;
		}

		int pos = this.readPos;
		int len = Math.min(buf.remaining(), writePos - pos);
		if (len < 1) {
			return 0;
		}

		int remain = len;
		int read;
		do {
			NetResourceBlock<byte[]> block = _getBuffer(pos);
			read = Math.min(remain, block.getBlockRemain(pos));
			if (read > 0) {
				buf.put(block.raw(), block.getBlockPos(pos), read);
				pos += read;
				remain -= read;
			}
		} while (remain > 0 && read > 0);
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

		ByteBuffer buffer = CodecUtil.plus.getBuffer().directBuffer();
		int totalRead = 0;
		int remain = len;
		int bufLen = buffer.capacity();
		int pos = this.readPos;
		int read;
		int wrote;
		do {
			// Setting the limit stops the staging read from pulling more than the bytes still
			// owed.
			buffer.clear().limit(Math.min(bufLen, remain));
			// read(buffer) advances readPos itself. The final assignment overwrites it with the start plus
			// only the bytes the channel accepted, so bytes that were staged but not taken stay
			// readable.
			wrote = read = read(buffer);
			if (read > 0) {
				wrote = channel.write(buffer.flip());
			}
			if (wrote > 0) {
				pos += wrote;
				totalRead += wrote;
				remain -= wrote;
			}
		} while (remain > 0 && wrote > 0 && read == wrote);
		this.readPos = pos;
		return totalRead == 0 ? -1 : totalRead;
	}

	@Override
	@SneakyThrows
	public int read(OutputStream stream, int len) {
		if (stream == null || len < 1) {
			return 0;
		}

		int pos = this.readPos;
		len = Math.min(len, writePos - pos);
		if (len < 1) {
			return -1;
		}

		int remain = len;
		int read;
		do {
			NetResourceBlock<byte[]> block = _getBuffer(pos);
			read = Math.min(remain, block.getBlockRemain(pos));
			if (read > 0) {
				stream.write(block.raw(), block.getBlockPos(pos), read);
				pos += read;
				remain -= read;
			}
		} while (remain > 0 && read > 0);
		readPos = pos;
		return len;
	}

	@Override
	public int write(byte[] buf, int off, int len) {
		if (buf == null || len < 1) {
			return 0;
		}

		int pos = this.writePos;
		ensureCapacity(pos + len);
		int remain = len;
		int wrote;
		do {
			NetResourceBlock<byte[]> block = _getBuffer(pos);
			wrote = Math.min(remain, block.getBlockRemain(pos));
			if (wrote > 0) {
				System.arraycopy(buf, off, block.raw(), block.getBlockPos(pos), wrote);
				pos += wrote;
				off += wrote;
				remain -= wrote;
			}
		} while (remain > 0 && wrote > 0);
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
		ensureCapacity(pos + len);
		int remain = len;
		int wrote;
		do {
			NetResourceBlock<byte[]> block = _getBuffer(pos);
			wrote = Math.min(remain, block.getBlockRemain(pos));
			if (wrote > 0) {
				buf.get(block.raw(), block.getBlockPos(pos), wrote);
				pos += wrote;
				remain -= wrote;
			}
		} while (remain > 0 && wrote > 0);
		writePos = pos;
		return len;
	}

	@Override
	@SneakyThrows
	public int write(ReadableByteChannel channel) {
		if (channel == null) {
			return 0;
		}

		ByteBuffer buffer = CodecUtil.plus.getBuffer().directBuffer();
		int totalWrote = 0;

		int read;
		do {
			buffer.clear();
			if ((read = channel.read(buffer)) > 0) {
				write(buffer.flip());
				totalWrote += read;
			}
		} while (read > 0);
		return totalWrote == 0 ? -1 : totalWrote;
	}

	@Override
	@SneakyThrows
	public int write(ReadableByteChannel channel, int len) {
		if (channel == null || len < 1) {
			return 0;
		}

		ByteBuffer buffer = CodecUtil.plus.getBuffer().directBuffer();
		int totalWrote = 0;
		int remain = len;
		int bufLen = buffer.capacity();

		int capacity;
		int read;
		do {
			capacity = Math.min(bufLen, remain);
			buffer.clear().limit(capacity);
			if ((read = channel.read(buffer)) > 0) {
				write(buffer.flip());
				totalWrote += read;
				remain -= read;
			}
		} while (read == capacity && remain > 0);
		return totalWrote == 0 ? -1 : totalWrote;
	}

	@Override
	@SneakyThrows
	public int write(InputStream stream) {
		if (stream == null) {
			return 0;
		}

		int pos = this.writePos;
		int totalWrote = 0;
		int capacity;
		int read;
		do {
			ensureCapacity(pos + 1);
			NetResourceBlock<byte[]> block = _getBuffer(pos);
			capacity = block.getBlockRemain(pos);
			read = stream.read(block.raw(), block.getBlockPos(pos), capacity);
			if (read > 0) {
				totalWrote += read;
				pos += read;
			}
		} while (read == capacity);
		writePos = pos;
		return totalWrote == 0 ? -1 : totalWrote;
	}

	@Override
	@SneakyThrows
	public int write(InputStream stream, int len) {
		if (stream == null || len < 1) {
			return 0;
		}

		int pos = this.writePos;
		int totalWrote = 0;
		int remain = len;
		ensureCapacity(pos + len);
		int read;
		do {
			ensureCapacity(pos + 1);
			NetResourceBlock<byte[]> block = _getBuffer(pos);
			read = stream.read(block.raw(), block.getBlockPos(pos), Math.min(remain, block.getBlockRemain(pos)));
			if (read > 0) {
				totalWrote += read;
				pos += read;
				remain -= read;
			}
		} while (remain > 0 && read > 0);
		writePos = pos;
		return totalWrote == 0 ? -1 : totalWrote;
	}

	/**
	 * Must return the block that holds absolute position pos; getBlockPos and getBlockRemain on
	 * that block then give the array index and the bytes left in the block from there.
	 */
	protected abstract NetResourceBlock<byte[]> _getBuffer(int pos);

	@Override
	protected void _writeByte(int pos, int b) {
		NetResourceBlock<byte[]> block = _getBuffer(pos);
		// Stores only the low 8 bits of b and moves neither readPos nor writePos.
		block.raw()[block.getBlockPos(pos)] = (byte) b;
	}

	@Override
	protected void _writeShort(int pos, int v) {
		NetResourceBlock<byte[]> block = _getBuffer(pos);
		// 这里可以不处理整个块剩余不足2的情况，在父类的普通处理中也能完成
		if (block.getBlockRemain(pos) < 2) {
			super._writeShort(pos, v);
		} else {
			int idx = block.getBlockPos(pos);
			byte[] array = block.raw();
			// High byte first: 0x1234 becomes 0x12 at idx and 0x34 at idx + 1.
			array[idx] = (byte) (v >>> 8);
			array[idx + 1] = (byte) v;
		}
	}

	@Override
	protected void _writeInt(int pos, int v) {
		NetResourceBlock<byte[]> block = _getBuffer(pos);
		// 这里可以不处理整个块剩余不足4的情况，在父类的普通处理中也能完成
		if (block.getBlockRemain(pos) < 4) {
			super._writeInt(pos, v);
		} else {
			int idx = block.getBlockPos(pos);
			byte[] array = block.raw();
			array[idx] = (byte) (v >>> 24);
			array[idx + 1] = (byte) (v >>> 16);
			array[idx + 2] = (byte) (v >>> 8);
			array[idx + 3] = (byte) v;
		}
	}

	@Override
	protected void _writeLong(int pos, long v) {
		NetResourceBlock<byte[]> block = _getBuffer(pos);
		// 这里可以不处理整个块剩余不足8的情况，在父类的普通处理中也能完成
		if (block.getBlockRemain(pos) < 8) {
			super._writeLong(pos, v);
		} else {
			int idx = block.getBlockPos(pos);
			byte[] array = block.raw();
			array[idx] = (byte) (v >>> 56);
			array[idx + 1] = (byte) (v >>> 48);
			array[idx + 2] = (byte) (v >>> 40);
			array[idx + 3] = (byte) (v >>> 32);
			array[idx + 4] = (byte) (v >>> 24);
			array[idx + 5] = (byte) (v >>> 16);
			array[idx + 6] = (byte) (v >>> 8);
			array[idx + 7] = (byte) v;
		}
	}

	@Override
	protected byte _readByte(int pos) {
		NetResourceBlock<byte[]> block = _getBuffer(pos);
		return block.raw()[block.getBlockPos(pos)];
	}

	@Override
	protected short _readShort(int pos) {
		NetResourceBlock<byte[]> block = _getBuffer(pos);
		// 这里可以不处理整个块剩余不足2的情况，在父类的普通处理中也能完成
		if (block.getBlockRemain(pos) < 2) {
			return super._readShort(pos);
		} else {
			int idx = block.getBlockPos(pos);
			byte[] array = block.raw();
			short b = 0;
			// Masking with 0xFF stops sign extension of each byte, and the compound assignment
			// narrows the int back to short. For example, bytes 0xFF and 0x01 give 0xFF01, which
			// is -255.
			b |= (0xFF & array[idx]) << 8;
			b |= 0xFF & array[idx + 1];
			return b;
		}
	}

	@Override
	protected int _readInt(int pos) {
		NetResourceBlock<byte[]> block = _getBuffer(pos);
		// 这里可以不处理整个块剩余不足4的情况，在父类的普通处理中也能完成
		if (block.getBlockRemain(pos) < 4) {
			return super._readInt(pos);
		} else {
			int idx = block.getBlockPos(pos);
			byte[] array = block.raw();
			int b = 0;
			b |= (0xFF & array[idx]) << 24;
			b |= (0xFF & array[idx + 1]) << 16;
			b |= (0xFF & array[idx + 2]) << 8;
			b |= 0xFF & array[idx + 3];
			return b;
		}
	}

	@Override
	protected long _readLong(int pos) {
		NetResourceBlock<byte[]> block = _getBuffer(pos);
		// 这里可以不处理整个块剩余不足8的情况，在父类的普通处理中也能完成
		if (block.getBlockRemain(pos) < 8) {
			return super._readLong(pos);
		} else {
			int idx = block.getBlockPos(pos);
			byte[] array = block.raw();
			long b = 0;
			// The 0xFFL mask makes the shift run in long arithmetic; an int shift by 56 would use
			// only the low five bits of the count, shifting by 24 instead.
			b |= (0xFFL & array[idx]) << 56;
			b |= (0xFFL & array[idx + 1]) << 48;
			b |= (0xFFL & array[idx + 2]) << 40;
			b |= (0xFFL & array[idx + 3]) << 32;
			b |= (0xFFL & array[idx + 4]) << 24;
			b |= (0xFFL & array[idx + 5]) << 16;
			b |= (0xFFL & array[idx + 6]) << 8;
			b |= 0xFFL & array[idx + 7];
			return b;
		}
	}
}

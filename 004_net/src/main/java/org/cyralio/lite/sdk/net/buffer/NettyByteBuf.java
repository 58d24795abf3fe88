/*
 * Implements Netty's reference-counted ByteBuf over a NetBuffer: absolute gets and sets become
 * reads and writes at NetBuffer positions, and deallocate releases the NetBuffer once the count
 * reaches zero. Bulk getters other than the NetBuffer-to-NetBuffer transfer first set the
 * NetBuffer's write position to writerIndex and its read position to index, so reads stop at
 * written data; setters move only the write position. The ByteBuf reports its own capacity, which
 * can be below the NetBuffer's. Byte order is big-endian, and LE variants swap bytes around the
 * big-endian accessors.
 */
package org.cyralio.lite.sdk.net.buffer;

import io.netty.buffer.AbstractReferenceCountedByteBuf;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;

import org.cyralio.lite.util.codec.CodecUtil;

/**
 * 数据缓冲区
 */
public abstract class NettyByteBuf<R extends AbstractNetBuffer> extends AbstractReferenceCountedByteBuf {
	protected final NettyByteBufAllocator allocator;

	protected final R buffer;
	/**
	 * Capacity seen through the ByteBuf API; capacity(int) keeps it no larger than the NetBuffer's
	 * capacity.
	 */
	protected int capacity;

	public NettyByteBuf(NettyByteBufAllocator allocator, R buffer, int initializeCapacity, int maxCapacity) {
		super(maxCapacity);
		capacity = initializeCapacity;
		this.allocator = allocator;
		this.buffer = buffer;
	}

	public int maxFastWritableBytes() {
		// Bounded by both the NetBuffer's real capacity and maxCapacity, since up to that point no
		// growth is needed.
		return Math.min(buffer.capacity(), maxCapacity()) - writerIndex();
	}

	protected byte _getByte(int index) {
		return buffer._readByte(index);
	}

	protected short _getShort(int index) {
		return buffer._readShort(index);
	}

	protected short _getShortLE(int index) {
		return ByteBufUtil.swapShort(_getShort(index));
	}

	protected int _getUnsignedMedium(int index) {
		// Joins a big-endian short and a third byte: bytes 0x01 0x02 0x03 give 0x010203.
		return (buffer._readShort(index) & 0xffff) << 8 | buffer._readByte(index + 2) & 0xff;
	}

	protected int _getUnsignedMediumLE(int index) {
		return ByteBufUtil.swapMedium(_getUnsignedMedium(index));
	}

	protected int _getInt(int index) {
		return buffer._readInt(index);
	}

	protected int _getIntLE(int index) {
		return ByteBufUtil.swapInt(_getInt(index));
	}

	protected long _getLong(int index) {
		return buffer._readLong(index);
	}

	protected long _getLongLE(int index) {
		return ByteBufUtil.swapLong(_getLong(index));
	}

	protected void _setByte(int index, int value) {
		buffer._writeByte(index, value);
	}

	protected void _setShort(int index, int value) {
		buffer._writeShort(index, value);
	}

	protected void _setShortLE(int index, int value) {
		_setShort(index, ByteBufUtil.swapShort((short) value));
	}

	protected void _setMedium(int index, int value) {
		// Splits the low three bytes big-endian: 0x010203 writes 0x0102 at index and 0x03 at index
		// + 2.
		buffer._writeShort(index, 0xFFFF & value >>> 8);
		buffer._writeByte(index + 2, 0xFF & value);
	}

	protected void _setMediumLE(int index, int value) {
		_setMedium(index, ByteBufUtil.swapMedium(value));
	}

	protected void _setInt(int index, int value) {
		buffer._writeInt(index, value);
	}

	protected void _setIntLE(int index, int value) {
		_setInt(index, ByteBufUtil.swapInt(value));
	}

	protected void _setLong(int index, long value) {
		buffer._writeLong(index, value);
	}

	protected void _setLongLE(int index, long value) {
		_setLong(index, ByteBufUtil.swapLong(value));
	}

	@Override
	public int capacity() {
		return capacity;
	}

	@Override
	public ByteBuf capacity(int newCapacity) {
		buffer.ensureCapacity(newCapacity);
		// Reports the request, cut down to what the NetBuffer actually reached; extra space the
		// NetBuffer allocated stays hidden.
		this.capacity = Math.min(newCapacity, buffer.capacity());
		return this;
	}

	@Override
	public ByteBufAllocator alloc() {
		return allocator;
	}

	@Override
	public ByteOrder order() {
		return ByteOrder.BIG_ENDIAN;
	}

	@Override
	public ByteBuf unwrap() {
		// null means there is no underlying ByteBuf; getBytes relies on this when it inspects
		// dst.unwrap().
		return null;
	}

	@Override
	public boolean isDirect() {
		return buffer.isDirect();
	}

	@Override
	public ByteBuf getBytes(int index, ByteBuf dst, int dstIndex, int length) {
		// When dst is, or wraps, a NettyByteBuf, bytes move straight between the two NetBuffers
		// without a temporary ByteBuffer.
		if (dst instanceof NettyByteBuf) {
			NetBuffer dstBuffer = ((NettyByteBuf<?>) dst).buffer;
			buffer.transferTo(index, dstBuffer, dstIndex, length);
		} else if (dst.unwrap() instanceof NettyByteBuf) {
			NetBuffer dstBuffer = ((NettyByteBuf<?>) dst.unwrap()).buffer;
			buffer.transferTo(index, dstBuffer, dstIndex, length);
		} else {
			// Other targets receive bytes through a shared direct ByteBuffer from CodecUtil, in
			// pieces no larger than its capacity.
			buffer.writePos(writerIndex()).readPos(index);
			ByteBuffer buf = CodecUtil.plus.getBuffer().directBuffer();
			int read;
			buffer.readPos(index);
			while (length > 0) {
				buf.clear();
				read = Math.min(length, buf.capacity());
				buf.limit(read);
				buffer.read(buf);

				// 是否未读满
				boolean hasRemain = buf.remaining() > 0;
				buf.flip();

				// 写入dst的dstIndex处
				int wrote = buf.remaining();
				dst.setBytes(dstIndex, buf);
				// dstIndex advances by the bytes actually handed over.
				dstIndex += wrote;

				// 源数据不足, 结束
				if (hasRemain) {
					break;
				}

				// Subtracting read is exact because a short read has already left the loop; with a
				// 4096-byte temporary buffer, 10000 bytes go in pieces of 4096, 4096 and 1808.
				length -= read;
			}
		}

		return this;
	}

	@Override
	public ByteBuf getBytes(int index, byte[] dst, int dstIndex, int length) {
		// Setting writePos to writerIndex first caps the read at written data.
		buffer.writePos(writerIndex()).readPos(index).read(dst, dstIndex, length);
		return this;
	}

	@Override
	public ByteBuf getBytes(int index, ByteBuffer dst) {
		buffer.writePos(writerIndex()).readPos(index).read(dst);
		return this;
	}

	@Override
	public ByteBuf getBytes(int index, OutputStream out, int length) {
		buffer.writePos(writerIndex()).readPos(index).read(out, length);
		return this;
	}

	@Override
	public int getBytes(int index, GatheringByteChannel out, int length) {
		return buffer.writePos(writerIndex()).readPos(index).read(out, length);
	}

	@Override
	public int getBytes(int index, FileChannel out, long position, int length) throws IOException {
		// The channel's own position is put back afterwards, as the ByteBuf contract requires.
		long channelPosition = out.position();
		out.position(position);
		try {
			return buffer.writePos(writerIndex()).readPos(index).read(out, length);
		} finally {
			out.position(channelPosition);
		}
	}

	@Override
	public ByteBuf setBytes(int index, ByteBuf src, int srcIndex, int length) {
		// Delegates to the source, so a NettyByteBuf source takes its direct NetBuffer transfer
		// path.
		src.getBytes(srcIndex, this, index, length);
		return this;
	}

	@Override
	public ByteBuf setBytes(int index, byte[] src, int srcIndex, int length) {
		// Only the write position is set; the read position is left as it was.
		buffer.writePos(index).write(src, srcIndex, length);
		return this;
	}

	@Override
	public ByteBuf setBytes(int index, ByteBuffer src) {
		buffer.writePos(index).write(src);
		return this;
	}

	@Override
	public int setBytes(int index, InputStream in, int length) {
		return buffer.writePos(index).write(in, length);
	}

	@Override
	public int setBytes(int index, ScatteringByteChannel in, int length) {
		return buffer.writePos(index).write(in, length);
	}

	@Override
	public int setBytes(int index, FileChannel in, long position, int length) throws IOException {
		// The channel's own position is put back afterwards, as the ByteBuf contract requires.
		long channelPosition = in.position();
		in.position(position);
		try {
			return buffer.writePos(index).write(in, length);
		} finally {
			in.position(channelPosition);
		}
	}

	@Override
	public ByteBuf copy(int index, int length) {
		// Always asks the allocator for a direct buffer, even when this buffer is heap-backed, and
		// copies the range into it.
		NettyByteBuf<?> buf = (NettyByteBuf<?>) allocator.directBuffer(length);
		buf.writeBytes(this, index, length);
		return buf;
	}

	@Override
	protected void deallocate() {
		// Netty calls this once the reference count reaches zero; the NetBuffer's blocks are
		// released then.
		buffer.release();
	}

	public NetBuffer buffer() {
		// Syncs the NetBuffer's positions to writerIndex and readerIndex before handing it out, so
		// its readable bytes match this ByteBuf's.
		return buffer.writePos(writerIndex()).readPos(readerIndex());
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof NettyByteBuf<?>)) {
			return false;
		}
		final NettyByteBuf<?> other = (NettyByteBuf<?>) o;
		if (!other.canEqual(this)) {
			return false;
		}
		// Netty's ByteBuf equality, which compares readable content, must hold in addition to the
		// fields below.
		if (!super.equals(o)) {
			return false;
		}
		if (capacity != other.capacity) {
			return false;
		}
		final Object this$allocator = allocator;
		final Object other$allocator = other.allocator;
		if (this$allocator == null ? other$allocator != null : !this$allocator.equals(other$allocator)) {
			return false;
		}
		final Object this$buffer = buffer;
		final Object other$buffer = other.buffer;
		if (this$buffer == null ? other$buffer != null : !this$buffer.equals(other$buffer)) {
			return false;
		}
		return true;
	}

	/**
	 * Lets a subclass refuse equality with other kinds; equals checks it from the other object's
	 * side.
	 */
	protected boolean canEqual(final Object other) {
		return other instanceof NettyByteBuf;
	}

	@Override
	public int hashCode() {
		final int PRIME = 59;
		// Mixes the same parts equals compares, with 59 as multiplier and 43 for null, so equal
		// objects hash equally.
		int result = super.hashCode();
		result = result * PRIME + capacity;
		final Object $allocator = allocator;
		result = result * PRIME + ($allocator == null ? 43 : $allocator.hashCode());
		final Object $buffer = buffer;
		result = result * PRIME + ($buffer == null ? 43 : $buffer.hashCode());
		return result;
	}

}

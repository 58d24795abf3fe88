/*
 * Base for buffers over a raw backing object, tracking capacity, a read position and a write
 * position, each with an optional mark. Writes append at writePos after calling ensureCapacity,
 * and reads consume from readPos only when enough written bytes lie ahead. Every multi-byte value
 * is built from the subclass's single-byte _readByte and _writeByte in big-endian order. Input and
 * output stream wrappers are created on first request and then reused.
 */
package org.cyralio.lite.sdk.net.buffer;

import java.io.InputStream;
import java.io.OutputStream;

import org.cyralio.lite.sdk.net.buffer.allocate.NetAllocator;

public abstract class AbstractNetBuffer<T, R> implements NetBuffer {
    protected final NetAllocator<R> allocator;
    protected final boolean direct;
    protected final T raw;
    /**
     * Starts at 0 and is never raised in this class, so ensureCapacityImpl is where it would grow.
     */
    protected int capacity;
    protected int writePos;
    protected int readPos;
    /**
     * A value of -1 means no mark is set.
     */
    protected int markWritePos;
    protected int markReadPos;

    private OutputStream outputStream;
    private InputStream inputStream;

    public AbstractNetBuffer(NetAllocator<R> allocator, boolean direct, T raw) {
        this.allocator = allocator;
        this.direct = direct;
        this.raw = raw;
        // 初始化
        this.capacity = 0;
        this.writePos = 0;
        this.readPos = 0;
        // -1 marks are the sentinel the reset methods test before restoring.
        this.markWritePos = -1;
        this.markReadPos = -1;
    }

    @Override
    public void ensureCapacity(int newCapacity) {
        // Only grows: a request at or below the current capacity does nothing.
        if (capacity < newCapacity) {
            ensureCapacityImpl(capacity, newCapacity);
        }
    }

    protected abstract void ensureCapacityImpl(int oldCapacity, int newCapacity);

    @Override
    public boolean isDirect() {
        return direct;
    }

    @Override
    public T rawBuffer() {
        return raw;
    }

    @Override
    public int capacity() {
        return capacity;
    }

    @Override
    public int writePos() {
        return writePos;
    }

    @Override
    public int readPos() {
        return readPos;
    }

    @Override
    public int readableLength() {
        // Zero once every written byte has been read.
        return writePos - readPos;
    }

    @Override
    public NetBuffer mark() {
        markWritePos = writePos;
        markReadPos = readPos;
        return this;
    }

    @Override
    public NetBuffer markReadPos() {
        markReadPos = readPos;
        return this;
    }

    @Override
    public NetBuffer markWritePos() {
        markWritePos = writePos;
        return this;
    }

    @Override
    public NetBuffer reset() {
        // Each position is restored only if its mark is set, and the mark is then cleared, so a
        // second reset without a new mark changes nothing.
        if (markWritePos != -1) {
            writePos = markWritePos;
            markWritePos = -1;
        }
        if (markReadPos != -1) {
            readPos = markReadPos;
            markReadPos = -1;
        }
        return this;
    }

    @Override
    public NetBuffer resetReadPos() {
        if (markReadPos != -1) {
            readPos = markReadPos;
            markReadPos = -1;
        }
        return this;
    }

    @Override
    public NetBuffer resetWritePos() {
        if (markWritePos != -1) {
            writePos = markWritePos;
            markWritePos = -1;
        }
        return this;
    }

    @Override
    public NetBuffer clear() {
        writePos = 0;
        readPos = 0;
        markWritePos = -1;
        markReadPos = -1;
        return this;
    }

    @Override
    public NetBuffer writePos(int pos) {
        // Clamped only from above, e.g. capacity 16 and pos 20 give writePos 16.
        writePos = Math.min(pos, capacity);
        return this;
    }

    @Override
    public NetBuffer readPos(int pos) {
        // Clamped to capacity, not to writePos.
        readPos = Math.min(pos, capacity);
        return this;
    }

    @Override
    public NetBuffer increaseWritePos(int increasePos) {
        // Goes through writePos(int), so the result is clamped to capacity.
        return writePos(writePos + increasePos);
    }

    @Override
    public NetBuffer increaseReadPos(int increasePos) {
        return readPos(readPos + increasePos);
    }

    //********************************   Read/Write   ********************************//

    protected boolean enableRemaining(int pos) {
        // pos is the exclusive end of the bytes a read needs, e.g. readPos 6 and writePos 10 allow
        // readInt (10 <= 10) but not readLong (14 > 10).
        return pos <= writePos;
    }

    // BEGIN 读取数据
    @Override
    public byte read() {
        final int pos = readPos;
        // With too few bytes readPos stays put and 0 is returned, the same value as a real zero,
        // so callers check readableLength to tell them apart.
        if (enableRemaining(pos + 1)) {
            readPos = pos + 1;
            return _readByte(pos);
        }
        return 0;
    }

    @Override
    public short readShort() {
        final int pos = readPos;
        if (enableRemaining(pos + 2)) {
            readPos = pos + 2;
            return _readShort(pos);
        }
        return 0;
    }

    @Override
    public int readInt() {
        final int pos = readPos;
        if (enableRemaining(pos + 4)) {
            readPos = pos + 4;
            return _readInt(pos);
        }
        return 0;
    }

    @Override
    public long readLong() {
        final int pos = readPos;
        if (enableRemaining(pos + 8)) {
            readPos = pos + 8;
            return _readLong(pos);
        }
        return 0;
    }
    // END 读取数据

    // BEGIN 写入数据
    @Override
    public boolean write(int b) {
        final int pos = writePos;
        // Capacity is ensured before the byte is stored so the position exists in the backing
        // object.
        ensureCapacity(pos + 1);
        _writeByte(pos, b);
        // Assigned directly, bypassing the capacity clamp in writePos(int).
        writePos = pos + 1;
        return true;
    }

    @Override
    public void writeShort(int v) {
        final int pos = writePos;
        ensureCapacity(pos + 2);
        _writeShort(pos, v);
        writePos = pos + 2;
    }

    @Override
    public void writeInt(int v) {
        final int pos = writePos;
        ensureCapacity(pos + 4);
        _writeInt(pos, v);
        writePos = pos + 4;
    }

    @Override
    public void writeLong(long v) {
        final int pos = writePos;
        ensureCapacity(pos + 8);
        _writeLong(pos, v);
        writePos = pos + 8;
    }
    // END 写入数据

    // BEGIN 输入输出流
    @Override
    public OutputStream outputStream() {
        OutputStream stream = outputStream;
        // Lazily created and cached, so repeated calls return the same stream bound to this
        // buffer.
        if (stream == null) {
            outputStream = stream = new NetByteBufferOutputStream(this);
        }
        return stream;
    }

    @Override
    public InputStream inputStream() {
        InputStream stream = inputStream;
        if (stream == null) {
            inputStream = stream = new NetByteBufferInputStream(this);
        }
        return stream;
    }
    // END 输入输出流

    protected abstract void _writeByte(int pos, int v);

    protected void _writeShort(int pos, int v) {
        // 高位在前低位在后：0 1
        _writeByte(pos, v >>> 8);
        // e.g. v 0x1234 writes 0x12 at pos and 0x34 at pos + 1; the full int is passed, so each
        // call relies on _writeByte using the low byte.
        _writeByte(pos + 1, v);
    }

    protected void _writeInt(int pos, int v) {
        // 高位在前低位在后：0 1 2 3
        _writeByte(pos, v >>> 24);
        _writeByte(pos + 1, v >>> 16);
        _writeByte(pos + 2, v >>> 8);
        // Same order as _readInt, so a writeInt followed by readInt returns the value.
        _writeByte(pos + 3, v);
    }

    protected void _writeLong(int pos, long v) {
        // 高位在前低位在后：0 1 2 3 4 5 6 7
        _writeByte(pos, (int) (v >>> 56));
        _writeByte(pos + 1, (int) (v >>> 48));
        _writeByte(pos + 2, (int) (v >>> 40));
        _writeByte(pos + 3, (int) (v >>> 32));
        _writeByte(pos + 4, (int) (v >>> 24));
        _writeByte(pos + 5, (int) (v >>> 16));
        _writeByte(pos + 6, (int) (v >>> 8));
        _writeByte(pos + 7, (int) v);
    }

    protected abstract byte _readByte(int pos);

    protected short _readShort(int pos) {
        // 高位在前低位在后：0 1
        short b = (short) ((0xFF & _readByte(pos)) << 8);
        // Masking with 0xFF stops sign extension, e.g. byte 0x80 is -128 but contributes 128.
        b |= (0xFF & _readByte(pos + 1));
        return b;
    }

    protected int _readInt(int pos) {
        // 高位在前低位在后：0 1 2 3
        int b = ((0xFF & _readByte(pos)) << 24);
        b |= ((0xFF & _readByte(pos + 1)) << 16);
        b |= ((0xFF & _readByte(pos + 2)) << 8);
        b |= (0xFF & _readByte(pos + 3));
        return b;
    }

    protected long _readLong(int pos) {
        // 高位在前低位在后：0 1 2 3 4 5 6 7
        long b = ((0xFFL & _readByte(pos)) << 56);
        b |= ((0xFFL & _readByte(pos + 1)) << 48);
        b |= ((0xFFL & _readByte(pos + 2)) << 40);
        b |= ((0xFFL & _readByte(pos + 3)) << 32);
        b |= ((0xFFL & _readByte(pos + 4)) << 24);
        b |= ((0xFFL & _readByte(pos + 5)) << 16);
        b |= ((0xFFL & _readByte(pos + 6)) << 8);
        // No shift follows, so an int mask is enough before widening to long.
        b |= (0xFF & _readByte(pos + 7));
        return b;
    }
}

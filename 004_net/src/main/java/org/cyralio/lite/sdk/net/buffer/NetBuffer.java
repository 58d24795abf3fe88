/*
 * Contract for a releasable byte buffer with independent read and write positions: writes append
 * at writePos and reads consume from readPos. Default methods adapt whole arrays, windows of a
 * ByteBuffer, channels, streams and float/double values onto the abstract operations. Marks let a
 * caller save positions and return to them with reset.
 */
package org.cyralio.lite.sdk.net.buffer;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import org.cyralio.lite.common.Releasable;

public interface NetBuffer extends Releasable {
    Object rawBuffer();

    int capacity();

    void ensureCapacity(int newCapacity);

    int writePos();

    int readPos();

    default int readableLength() {
        return writePos() - readPos();
    }

    NetBuffer mark();

    NetBuffer markReadPos();

    NetBuffer markWritePos();

    NetBuffer reset();

    NetBuffer resetReadPos();

    NetBuffer resetWritePos();

    NetBuffer clear();

    NetBuffer writePos(int pos);

    NetBuffer readPos(int pos);

    NetBuffer increaseWritePos(int increasePos);

    NetBuffer increaseReadPos(int increasePos);

    boolean isDirect();

    //********************************   Read/Write   ********************************//
    // BEGIN 写入数据
    boolean write(int b);

    default int write(byte[] buf) {
        // A null array writes nothing and returns 0.
        return buf == null ? 0 : write(buf, 0, buf.length);
    }

    int write(byte[] buf, int off, int len);

    int write(ByteBuffer buf);

    default int write(ByteBuffer buf, int len) {
        if (buf == null) {
            return 0;
        }
        // The limit is narrowed to position + len, capped at the original limit, then restored;
        // e.g. position 4, limit 10, len 20 copy at most 6 bytes.
        final int limit = buf.limit();
        int off = buf.position();
        int newLimit = Math.min(off + len, limit);
        // An empty window returns 0 without calling write(ByteBuffer).
        if (off < newLimit) {
            buf.limit(newLimit);
            int wrote = write(buf);
            buf.limit(limit);
            return wrote;
        }
        return 0;
    }

    default int write(ByteBuffer buf, int off, int len) {
        if (buf == null) {
            return 0;
        }
        final int limit = buf.limit();
        int newLimit = Math.min(off + len, limit);
        if (off < newLimit) {
            // The position is moved to off and not restored afterwards; only the limit is put
            // back.
            buf.position(off).limit(newLimit);
            int wrote = write(buf);
            buf.limit(limit);
            return wrote;
        }
        return 0;
    }

    int write(ReadableByteChannel channel);

    int write(ReadableByteChannel channel, int len);

    int write(InputStream stream);

    int write(InputStream stream, int len);

    void writeShort(int v);

    void writeInt(int v);

    void writeLong(long v);

    default void writeFloat(float v) {
        // Raw bits keep NaN payloads intact, and readFloat reverses this.
        writeInt(Float.floatToRawIntBits(v));
    }

    default void writeDouble(double v) {
        writeLong(Double.doubleToRawLongBits(v));
    }
    // END 写入数据

    // BEGIN 读取数据
    byte read();

    default int read(byte[] buf) {
        return buf == null ? 0 : read(buf, 0, buf.length);
    }

    void transferTo(int pos, NetBuffer target, int targetPos, int len);

    int read(byte[] buf, int off, int len);

    int read(ByteBuffer buf);

    default int read(ByteBuffer buf, int len) {
        if (buf == null) {
            return 0;
        }
        final int limit = buf.limit();
        int off = buf.position();
        int newLimit = Math.min(off + len, limit);
        // Same windowing as write(ByteBuffer, int), applied to the destination buffer.
        if (off < newLimit) {
            buf.limit(newLimit);
            int read = read(buf);
            buf.limit(limit);
            return read;
        }
        return 0;
    }

    default int read(ByteBuffer buf, int off, int len) {
        if (buf == null) {
            return 0;
        }
        final int limit = buf.limit();
        int newLimit = Math.min(off + len, limit);
        if (off < newLimit) {
            buf.position(off).limit(newLimit);
            int read = read(buf);
            buf.limit(limit);
            return read;
        }
        return 0;
    }

    default int read(WritableByteChannel channel) {
        int len = readableLength();
        // Returns -1 when nothing is readable, otherwise passes all readable bytes to the length
        // variant.
        return len < 1 ? -1 : read(channel, len);
    }

    int read(WritableByteChannel channel, int len);

    default int read(OutputStream stream) {
        int len = readableLength();
        // Same rule as the channel variant: -1 when empty.
        return len < 1 ? -1 : read(stream, len);
    }

    int read(OutputStream stream, int len);

    short readShort();

    int readInt();

    long readLong();

    default float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    default double readDouble() {
        // Reads the eight bytes writeDouble stored; with fewer readable, readLong yields 0, giving
        // 0.0.
        return Double.longBitsToDouble(readLong());
    }
    // END 读取数据

    OutputStream outputStream();

    InputStream inputStream();
}

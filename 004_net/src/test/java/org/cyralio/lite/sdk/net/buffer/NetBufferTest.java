package org.cyralio.lite.sdk.net.buffer;

import static org.junit.jupiter.api.Assertions.*;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.cyralio.lite.sdk.net.buffer.allocate.NetAllocators;
import org.cyralio.lite.sdk.net.buffer.allocate.NetResourceBlock;
import org.cyralio.lite.sdk.net.message.NetByteBufMessage;
import org.junit.jupiter.api.Test;

class NetBufferTest {

    private static byte[] randomBytes(int len) {
        byte[] bytes = new byte[len];
        new Random(len).nextBytes(bytes);
        return bytes;
    }

    @Test
    void pooledBlocksAreAllocatedAndReleased() {
        NetResourceBlock<ByteBuffer> block = NetAllocators.defaultDirectAllocator().allocate(1000);
        assertEquals(1024, block.resourceLength());
        assertTrue(block.release());
        assertFalse(block.release());
        // the released block went back to this thread's cache and is handed out again
        NetResourceBlock<ByteBuffer> again = NetAllocators.defaultDirectAllocator().allocate(1000);
        assertSame(block, again);
        assertTrue(again.release());
        NetResourceBlock<byte[]> heap = NetAllocators.defaultHeapAllocator().allocate(5000);
        assertEquals(8192, heap.resourceLength());
        assertTrue(heap.release());
    }

    @Test
    void buffersRoundTripPrimitivesBytesAndStreamsWhileGrowing() throws IOException {
        byte[] big = randomBytes(100_000);
        for (NetBuffer buf : List.of(new NetDynamicByteBuffer(16), new NetSingleByteArrayBuffer(16))) {
            buf.write(7);
            buf.writeShort(-2);
            buf.writeInt(0x12345678);
            buf.writeLong(Long.MIN_VALUE + 3);
            buf.writeFloat(1.5f);
            buf.writeDouble(-2.25);
            // twice past 64 KiB: the dynamic buffer switches to direct blocks, then adds one
            buf.write(big);
            buf.outputStream().write(big);

            assertEquals(7, buf.read());
            assertEquals(-2, buf.readShort());
            assertEquals(0x12345678, buf.readInt());
            assertEquals(Long.MIN_VALUE + 3, buf.readLong());
            assertEquals(1.5f, buf.readFloat());
            assertEquals(-2.25, buf.readDouble());
            byte[] back = new byte[big.length];
            assertEquals(big.length, buf.read(back));
            assertArrayEquals(big, back);
            assertArrayEquals(big, buf.inputStream().readAllBytes());
            assertEquals(0, buf.readableLength());
            buf.release();
        }
    }

    @Test
    void nettyBuffersKeepByteBufRules() {
        ByteBuf direct = NettyByteBufAllocator.INSTANCE.directBuffer(16);
        ByteBuf heap = NettyByteBufAllocator.INSTANCE.heapBuffer(16);
        assertTrue(direct.isDirect());
        assertFalse(heap.isDirect());

        byte[] data = randomBytes(20_000);
        direct.writeBytes(data);
        assertTrue(direct.nioBufferCount() > 1);
        assertEquals(ByteBuffer.wrap(data, 100, 10_000), direct.nioBuffer(100, 10_000));

        ByteBuf dst = Unpooled.buffer(64);
        direct.getBytes(5, dst, 10, 20);
        assertArrayEquals(Arrays.copyOfRange(data, 5, 25), ByteBufUtil.getBytes(dst, 10, 20));

        // backing block of 4 KiB, counted from the writer index
        heap.writeBytes(data, 0, 10).readByte();
        assertEquals(4096 - 10, heap.maxFastWritableBytes());

        assertTrue(heap.release());
        // a binary message gives back its reference to the content
        new NetByteBufMessage(direct).release();
        assertEquals(0, direct.refCnt());
    }
}

/*
 * Checks that the pooled allocators hand out power-of-two blocks and reuse released ones, and that
 * a region table works inside a slice of a shared array. It then checks that both NetBuffer
 * implementations read back, in write order, what was written as primitives, byte arrays and
 * streams while they grow. Last, it checks that the Netty ByteBuf adapter keeps ByteBuf rules for
 * indices, NIO views, file-channel transfers, writable bytes and reference counts.
 */
package org.cyralio.lite.sdk.net.buffer;

import static org.junit.jupiter.api.Assertions.*;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.cyralio.lite.sdk.net.buffer.allocate.NetAllocators;
import org.cyralio.lite.sdk.net.buffer.allocate.NetResource;
import org.cyralio.lite.sdk.net.buffer.allocate.NetResourceBlock;
import org.cyralio.lite.sdk.net.buffer.allocate.NetResourceTable;
import org.cyralio.lite.sdk.net.message.NetByteBufMessage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetBufferTest {

    /**
     * Seeding Random with the length gives the same bytes on every run, so a failure repeats with
     * the same data.
     */
    private static byte[] randomBytes(int len) {
        byte[] bytes = new byte[len];
        new Random(len).nextBytes(bytes);
        return bytes;
    }

    @Test
    void pooledBlocksAreAllocatedAndReleased() {
        NetResourceBlock<ByteBuffer> block = NetAllocators.defaultDirectAllocator().allocate(1000);
        // A request of 1000 bytes is rounded up to the next power of two, 1024.
        assertEquals(1024, block.resourceLength());
        assertTrue(block.release());
        // A second release of the same block reports false.
        assertFalse(block.release());
        // the released block went back to this thread's cache and is handed out again
        NetResourceBlock<ByteBuffer> again = NetAllocators.defaultDirectAllocator().allocate(1000);
        assertSame(block, again);
        assertTrue(again.release());
        NetResourceBlock<byte[]> heap = NetAllocators.defaultHeapAllocator().allocate(5000);
        // 5000 bytes rounds up to 8192 on the heap allocator as well.
        assertEquals(8192, heap.resourceLength());
        assertTrue(heap.release());

        // a table over the second half of a shared array hands out regions of that half
        NetResourceTable<byte[]> table = new NetResourceTable<>(new byte[4096], 2048, 2048, 1024);
        NetResource<byte[]> region = table.allocate(1024);
        // The first region starts at the table's offset 2048, not at index 0 of the array.
        assertEquals(2048, region.resourceOffset());
        assertTrue(region.release());
        // After release the same offset is handed out again, so a freed region is reused.
        assertEquals(2048, table.allocate(1024).resourceOffset());
    }

    @Test
    void buffersRoundTripPrimitivesBytesAndStreamsWhileGrowing() throws IOException {
        byte[] big = randomBytes(100_000);
        // Both implementations start at 16 bytes, so the writes below force them to grow many
        // times.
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

            // Reads consume in the order of the writes, so a wrong width in any primitive shows up
            // as a wrong value here.
            assertEquals(7, buf.read());
            assertEquals(-2, buf.readShort());
            assertEquals(0x12345678, buf.readInt());
            assertEquals(Long.MIN_VALUE + 3, buf.readLong());
            assertEquals(1.5f, buf.readFloat());
            assertEquals(-2.25, buf.readDouble());
            byte[] back = new byte[big.length];
            assertEquals(big.length, buf.read(back));
            assertArrayEquals(big, back);
            // The input stream reads from the same position as the primitive reads, so it yields
            // the second copy, the one written through outputStream.
            assertArrayEquals(big, buf.inputStream().readAllBytes());
            assertEquals(0, buf.readableLength());
            assertEquals(-1, buf.inputStream().read());
            buf.release();
        }
    }

    @Test
    void nettyBuffersKeepByteBufRules(@TempDir Path dir) throws IOException {
        ByteBuf direct = NettyByteBufAllocator.INSTANCE.directBuffer(16);
        ByteBuf heap = NettyByteBufAllocator.INSTANCE.heapBuffer(16);
        assertTrue(direct.isDirect());
        assertFalse(heap.isDirect());

        byte[] data = randomBytes(20_000);
        direct.writeBytes(data);
        // 20,000 bytes end up in more than one NIO buffer, yet nioBuffer(100, 10_000) still
        // returns a single ByteBuffer equal to that range of data.
        assertTrue(direct.nioBufferCount() > 1);
        assertEquals(ByteBuffer.wrap(data, 100, 10_000), direct.nioBuffer(100, 10_000));

        ByteBuf dst = Unpooled.buffer(64);
        // Copies 20 bytes from index 5 into dst at index 10, so dst[10..30) must equal
        // data[5..25).
        direct.getBytes(5, dst, 10, 20);
        assertArrayEquals(Arrays.copyOfRange(data, 5, 25), ByteBufUtil.getBytes(dst, 10, 20));

        // transfers at an explicit file position leave the channel's own position alone
        try (FileChannel file = FileChannel.open(dir.resolve("f"), StandardOpenOption.CREATE,
                StandardOpenOption.READ, StandardOpenOption.WRITE)) {
            file.position(3);
            // Writes buffer bytes 0..10 at file offset 100, which the next check reads back from
            // the file.
            assertEquals(10, direct.getBytes(0, file, 100, 10));
            assertEquals(3, file.position());
            assertEquals(ByteBuffer.wrap(data, 0, 10), ByteBuffer.wrap(Files.readAllBytes(dir.resolve("f")), 100, 10));
            // Reads 4 bytes from file offset 102 into buffer index 50; offset 100 holds
            // data[0..10), so these are data[2..6).
            assertEquals(4, direct.setBytes(50, file, 102, 4));
            assertEquals(3, file.position());
            assertArrayEquals(Arrays.copyOfRange(data, 2, 6), ByteBufUtil.getBytes(direct, 50, 4));
        }

        // backing block of 4 KiB, counted from the writer index
        heap.writeBytes(data, 0, 10).readByte();
        // readByte moves only the reader index, so the count stays 4096 − 10 = 4086.
        assertEquals(4096 - 10, heap.maxFastWritableBytes());

        assertTrue(heap.release());
        // a binary message gives back its reference to the content
        new NetByteBufMessage(direct).release();
        // The test never released direct itself, so the count reaching 0 shows the message
        // released the only reference.
        assertEquals(0, direct.refCnt());
    }
}

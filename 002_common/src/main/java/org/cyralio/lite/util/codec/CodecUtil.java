package org.cyralio.lite.util.codec;

import java.nio.ByteBuffer;

import org.cyralio.lite.common.thread.ThreadContext;

/**
 * 编解码工具。plus.getBuffer() gives the current thread's reusable buffers; they must not be handed
 * to another thread or kept past the call that uses them.
 */
public class CodecUtil {

    public static final CodecPlus plus = new CodecPlus();

    private CodecUtil() {
    }

    public static class CodecPlus {

        private final ThreadContext<CodecBuffer> bufferContext = new ThreadContext<>(CodecBuffer::new);

        private CodecPlus() {
        }

        /**
         * The calling thread's own buffers, created on first use.
         */
        public CodecBuffer getBuffer() {
            return bufferContext.get();
        }
    }

    /**
     * Per-thread scratch buffers, each allocated on first use and then reused.
     */
    public static class CodecBuffer {

        private static final int TINY_BUF_SIZE = 1024;
        private static final int BUFFER_SIZE = 8192;

        private byte[] tinyBuf1;
        private byte[] heapBuffer;
        private ByteBuffer directBuffer;

        private CodecBuffer() {
        }

        public byte[] tinyBuf1() {
            if (tinyBuf1 == null) {
                tinyBuf1 = new byte[TINY_BUF_SIZE];
            }
            return tinyBuf1;
        }

        public byte[] heapBuffer() {
            if (heapBuffer == null) {
                heapBuffer = new byte[BUFFER_SIZE];
            }
            return heapBuffer;
        }

        /**
         * Callers set position and limit themselves (clear() before use).
         */
        public ByteBuffer directBuffer() {
            if (directBuffer == null) {
                directBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
            }
            return directBuffer;
        }
    }
}

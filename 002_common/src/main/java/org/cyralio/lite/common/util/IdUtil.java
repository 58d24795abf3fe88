package org.cyralio.lite.common.util;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>自定义ID生成器</p>
 * <ul>
 *     <li>可获得ID中包含的时间戳</li>
 * </ul>
 *
 */
public class IdUtil {  
    /**
     * Set once at class load; the counter holds milliseconds elapsed since this point, and the
     * value is added back when an ID is built.
     */
    private static final long BASE_TIMESTAMP = System.currentTimeMillis();

    /**
     * 机器标志码
     */
    private static final long RANDOM_CODE = new SecureRandom().nextLong(Integer.MAX_VALUE) ^ (System.nanoTime() & 0xfffffL);

    /**
     * 每个时间戳级别上序号部分所占bit位数，正常情况下为每毫秒可产生的ID数量
     */
    private static final int DEF_SEQ_PART_BIT_SIZE = 16;

    /**
     * 随机部分占用bit位数
     */
    private static final int DEF_RANDOM_BIT_SIZE = 16;

    /**
     * 正常时间戳所占的bit位数
     */
    private static final int TIMESTAMP_BIT_SIZE = 48;

    /**
     * 正常时间戳的字节数，以32进制表示(0 .. 9, A .. H , J .. N , P .. Z)
     */
    private static final int TIMESTAMP_SIZE = 10;

    /**
     * 后缀剩余bit数不超过此值时，时间戳部分占TIMESTAMP_SIZE个字符，否则多占一个
     */
    private static final int TIMESTAMP_PADDING_SIZE = 2;

    /**
     * 默认实现类
     */
    private static final IdProvider SIMPLE_PROVIDER = new DefIdProvider(DEF_SEQ_PART_BIT_SIZE, DEF_RANDOM_BIT_SIZE);

    /**
     * 生成下一个id
     */
    public static String next() {
        return SIMPLE_PROVIDER.next();
    }

    /**
     * 获得指定时间戳加序号对应的id
     */
    public static String getId(long timestamp, int sequence) {
        return SIMPLE_PROVIDER.getId(timestamp, sequence);
    }

    /**
     * 获得指定时间戳下id的最大值
     */
    public static String getMaxId(final long timestamp) {
        return SIMPLE_PROVIDER.getMaxId(timestamp);
    }

    /**
     * 获得指定时间戳下id的最小值
     */
    public static String getMinId(final long timestamp) {
        return SIMPLE_PROVIDER.getMinId(timestamp);
    }

    /**
     * 获得id中的时间戳
     */
    public static long getTimestamp(String id) {
        return SIMPLE_PROVIDER.getTimestamp(id);
    }

    /**
     * Maps 0..31 to a symbol: 0-9 to digits, 10-17 to A-H, 18-22 to J-N, and 23-31 to P onward, so
     * 31 gives X; the character codes rise with the value, so string order matches numeric order.
     */
    protected static char numToChar(int i) {
        if (i < 10) {
            return (char) ('0' + i);
        } else if (i < 18) {
            return (char) ('A' - 10 + i);
        } else if (i < 23) {
            return (char) ('J' - 18 + i);
        }
        return (char) ('P' - 23 + i);
    }

    protected static int charToNum(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        } else if (c >= 'A' && c <= 'H') {
            return c - 'A' + 10;
        } else if (c >= 'J' && c <= 'N') {
            return c - 'J' + 18;
        } else if (c >= 'P' && c <= 'Z') {
            return c - 'P' + 23;
        } else if (c >= 'a' && c <= 'h') {
            return c - 'a' + 10;
        } else if (c >= 'j' && c <= 'n') {
            return c - 'j' + 18;
        } else if (c >= 'p' && c <= 'z') {
            return c - 'p' + 23;
        }
        return 0;
    }

    /**
     * id生成接口
     */
    public static interface IdProvider {
        String next();

        String getId(long timestamp, int sequence);

        String getMaxId(long timestamp);

        String getMinId(long timestamp);

        long getTimestamp(String id);
    }

    /**
     * 默认实现类
     *
     */
    public static class DefIdProvider implements IdProvider {
        protected final int seqMask;// 当前允许的seq值
        protected final int randomBitSize;// 随机部分占用bit位数
        protected final int seqBitSize; // seq序列部分占用bit位数
        protected final int randomCodeMask;// 当前允许的机器码值
        protected final int randomCode;// 当前机器码的值
        /**
         * Last issued value, elapsed milliseconds shifted left by seqBitSize OR the sequence;
         * starting at -1 lets the first call take the current millisecond with sequence 0.
         */
        private final AtomicLong num;
        private final char[] charArray;

        public DefIdProvider(int randomBitSize) {
            this(DEF_SEQ_PART_BIT_SIZE, randomBitSize);
        }

        public DefIdProvider(int seqBitSize, int randomBitSize) {
            this(RANDOM_CODE, seqBitSize, randomBitSize);
        }

        public DefIdProvider(long randomCode, int seqBitSize, int randomBitSize) {

            this.num = new AtomicLong(-1);

            // The caps hold the packed suffix to at most 52 bits; 31 also keeps 1 << randomBitSize
            // inside int, where a shift of 32 would wrap to 1.
            this.seqBitSize = Math.min(seqBitSize, 21);
            this.randomBitSize = Math.min(randomBitSize, 31);// 不能超过有效位
            this.seqMask = ((1 << this.seqBitSize) - 1);
            this.randomCodeMask = ((1 << this.randomBitSize) - 1);
            this.randomCode = (int) (randomCode & this.randomCodeMask);

            // Rounds the total bit count up to whole 5-bit characters: 16+16+48 = 80 gives 16, and
            // 16+17+48 = 81 gives 17.
            int length = (this.seqBitSize + this.randomBitSize + TIMESTAMP_BIT_SIZE) / 5;
            if (length * 5 < (this.seqBitSize + this.randomBitSize + TIMESTAMP_BIT_SIZE)) {
                length++;
            }
            charArray = new char[length];
            for (int i = 0; i < length; i++) {
                charArray[i] = '0';
            }
        }

        @Override
        public final String next() {
            long num = nextTimestampSequence();
            return get(getTimestamp(num), this.randomCode, getSequence(num));
        }

        @Override
        public String getId(long timestamp, int sequence) {
            return get(timestamp, this.randomCode, sequence);
        }

        @Override
        public final String getMaxId(long timestamp) {
            return get(timestamp, this.randomCodeMask, this.seqMask);
        }

        @Override
        public final String getMinId(long timestamp) {
            return get(timestamp, 0, 0);
        }

        @Override
        public long getTimestamp(String id) {
            if (id == null || StringUtils.length(id) < TIMESTAMP_SIZE) {
                return 0;
            }
            // The top remainSuffixSize suffix bits sit below the timestamp in its characters; with
            // 16+16 bits this is 2, so 10 characters (50 bits) hold the 48-bit timestamp plus 2
            // bits, while a remainder of 3 or 4 needs an 11th character.
            int remainSuffixSize = (this.seqBitSize + this.randomBitSize) % 5;
            long timestamp = 0;
            int len = remainSuffixSize <= TIMESTAMP_PADDING_SIZE ? TIMESTAMP_SIZE : (TIMESTAMP_SIZE + 1);
            for (int i = 0; i < len; i++) {
                timestamp <<= 5;
                timestamp += charToNum(id.charAt(i));
            }

            // 去除后面的序号部分
            timestamp = timestamp >>> remainSuffixSize;
            return timestamp;
        }

        /**
         * Fills the ID right to left: whole 5-bit groups of (randomCode << seqBitSize | sequence)
         * form the tail, leftover high suffix bits are placed under the timestamp, and the
         * timestamp fills the leading characters; with 16+16 bits, six tail characters take 30
         * bits and the top 2 random bits join the timestamp.
         */
        protected String get(long timestamp, int randomCode, int sequence) {

            char[] result = getCharArray().clone();

            // 转换后缀部分
            long suffixPart = (long) randomCode << seqBitSize | sequence;
            int idx = result.length;
            int partRemain = seqBitSize + this.randomBitSize;
            while (partRemain >= 5) {
                idx--;
                result[idx] = numToChar((int) (suffixPart & 0x1f));
                partRemain -= 5;
                suffixPart >>>= 5;
            }
            // Shifting the timestamp up keeps the leftover suffix bits in place;
            // getTimestamp(String) shifts them back out.
            if (partRemain > 0) {
                timestamp <<= partRemain;
                timestamp |= suffixPart;
            }

            // 转换timestamp和单个数字的部分
            while (idx > 0) {
                idx--;
                result[idx] = numToChar((int) (timestamp & 0x1f));
                timestamp = timestamp >>> 5;
            }
            return new String(result);
        }

        protected char[] getCharArray() {
            return charArray;
        }

        protected final long getTimestamp(long nextid) {
            return (nextid >>> seqBitSize) + BASE_TIMESTAMP;
        }

        protected final int getSequence(long nextid) {
            return (int) (nextid & seqMask);
        }

        /**
         * Takes the current millisecond with sequence 0, or last+1 if that is not ahead because of
         * the same millisecond or a clock that moved back. If last+1 carries out of the sequence
         * bits, it yields until the clock passes. Example with 16 bits: last = (5<<16)|65535 at
         * elapsed 5 gives 6<<16, so it waits, and at elapsed 6 it issues 6<<16.
         */
        protected final long nextTimestampSequence() {
            for (; ; ) {
                long l = (System.currentTimeMillis() - BASE_TIMESTAMP) << seqBitSize;
                long v = num.get();
                if (l <= v) {
                    l = v + 1;
                    // 当前毫秒内序号已用尽，等待下一毫秒
                    if ((l & seqMask) <= (v & seqMask)) {
                        Thread.yield();
                        continue;
                    }
                }
                if (num.compareAndSet(v, l)) {
                    return l;
                }
            }
        }
    }
}

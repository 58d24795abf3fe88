package org.cyralio.lite.common.util;

/**
 * <p>数值工具类</p>
 */
public class NumUtil {

    /**
     * 正整数运算
     */
    public static final Plus plus = new Plus();

    public static boolean gtZero(Integer value) {
        return value != null && value > 0;
    }

    /**
     * Integer arithmetic for positive numbers.
     */
    public static final class Plus {

        private Plus() {
        }

        /**
         * Smallest power of 2 not below value: 12 gives 16, 16 stays 16, values up to 1 give 1.
         */
        public int ceilPower2(int value) {
            return value <= 1 ? 1 : Integer.highestOneBit(value - 1) << 1;
        }

        /**
         * Base-2 logarithm rounded up: 1000 gives 10, 1024 gives 10, 1 gives 0.
         */
        public int ceilLog2(int value) {
            return value <= 1 ? 0 : 32 - Integer.numberOfLeadingZeros(value - 1);
        }

        public int min(int value0, int value1, int value2) {
            return Math.min(Math.min(value0, value1), value2);
        }

        /**
         * value clamped into [min, max].
         */
        public int between(int value, int min, int max) {
            return value < min ? min : Math.min(value, max);
        }

        /**
         * Smallest multiple of multiple not below value: (100, 32) gives 128.
         */
        public int ceilMultipleOf(int value, int multiple) {
            return (value + multiple - 1) / multiple * multiple;
        }

        public long ceilMultipleOf(long value, long multiple) {
            return (value + multiple - 1) / multiple * multiple;
        }

        /**
         * Largest multiple of multiple not above value: (10000, 4096) gives 8192.
         */
        public long floorMultipleOf(long value, long multiple) {
            return value / multiple * multiple;
        }
    }
}

package org.cyralio.lite.util.codec;

import java.util.HexFormat;

/**
 * 十六进制编码
 */
public class HexUtil {

    private static final HexFormat HEX_FORMAT = HexFormat.of();

    private HexUtil() {
    }

    /**
     * Lower-case hex, two characters per byte.
     */
    public static String encode(byte[] bytes) {
        return HEX_FORMAT.formatHex(bytes);
    }
}

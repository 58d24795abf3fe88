package org.cyralio.lite.util.sign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cyralio.lite.util.codec.HexUtil;

/**
 * MD5签名
 */
public class Md5Sign {

    public static final Md5Sign INSTANCE = new Md5Sign();

    private Md5Sign() {
    }

    /**
     * MD5 of the UTF-8 bytes, as 32 lower-case hex characters.
     */
    public String sign(String data) {
        try {
            return HexUtil.encode(MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

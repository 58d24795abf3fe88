package org.cyralio.lite.util.sign;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.cyralio.lite.util.codec.HexUtil;

/**
 * HMAC-SHA256签名
 */
public class HMacSHA256Sign {

    private static final String ALGORITHM = "HmacSHA256";

    private HMacSHA256Sign() {
    }

    /**
     * HMAC-SHA256 of the UTF-8 data keyed by the UTF-8 secret, as 64 lower-case hex characters.
     */
    public static String signStr(String secret, String data) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            return HexUtil.encode(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

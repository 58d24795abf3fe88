/*
 * Checks CryptUtil's default provider. Encryption must round-trip, be randomized per call and pass
 * null through unchanged. Decrypting under a different secret must throw IllegalStateException.
 * The two signers must produce lowercase hex digests.
 */
package org.cyralio.lite.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.cyralio.lite.util.sign.HMacSHA256Sign;
import org.cyralio.lite.util.sign.Md5Sign;
import org.junit.jupiter.api.Test;

class CryptSignTest {

    @Test
    void cryptRoundTripsOnlyUnderTheSameSecret() {
        CryptUtil.setDefCryptProvider("secret-1");
        // The plaintext mixes digits with non-ASCII characters, so the round trip also covers
        // multi-byte text.
        String plain = "13800138000 张三";
        String encrypted = CryptUtil.encrypt(plain);
        assertNotEquals(plain, encrypted);
        // A random IV per value: the same plaintext encrypts differently each time.
        assertNotEquals(encrypted, CryptUtil.encrypt(plain));
        assertEquals(plain, CryptUtil.decrypt(encrypted));
        assertNull(CryptUtil.encrypt(null));
        assertNull(CryptUtil.decrypt(null));

        CryptUtil.setDefCryptProvider("secret-2");
        // The value was made under secret-1, so decrypting after switching to secret-2 must fail
        // with an exception, not return altered text.
        assertThrows(IllegalStateException.class, () -> CryptUtil.decrypt(encrypted));
    }

    @Test
    void signsAreLowerCaseHex() {
        // The MD5 result is 32 hex characters (128 bits). The HMAC-SHA256 result below is 64 (256
        // bits). Both are compared in lowercase.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Sign.INSTANCE.sign("abc"));
        // RFC 4231 test case 2.
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                HMacSHA256Sign.signStr("Jefe", "what do ya want for nothing?"));
    }
}

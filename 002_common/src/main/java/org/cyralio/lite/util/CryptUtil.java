package org.cyralio.lite.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 数据加解密工具。The default provider encrypts with AES-GCM under a key derived from a secret;
 * setDefCryptProvider replaces it with one keyed by the configured secret.
 */
public class CryptUtil {

    /**
     * 默认的加密密钥, used until a secret is configured.
     */
    private static final String DEF_SECRET = "<DEFAULT_CRYPT_SECRET>";

    private static volatile CryptProvider defCryptProvider = new CryptProvider(DEF_SECRET);

    private CryptUtil() {
    }

    public static void setDefCryptProvider(String secret) {
        defCryptProvider = new CryptProvider(secret);
    }

    /**
     * Encrypts with the default provider; null stays null.
     */
    public static String encrypt(String data) {
        return data == null ? null : defCryptProvider.encrypt(data);
    }

    /**
     * Decrypts what encrypt produced under the same secret; null stays null.
     */
    public static String decrypt(String data) {
        return data == null ? null : defCryptProvider.decrypt(data);
    }

    /**
     * AES-256-GCM. The key is the SHA-256 of the secret; each value gets a random 12-byte IV, and
     * the result is Base64 of IV followed by ciphertext and tag.
     */
    public static class CryptProvider {

        private static final String TRANSFORMATION = "AES/GCM/NoPadding";
        private static final int IV_LENGTH = 12;
        private static final int TAG_BITS = 128;
        private static final SecureRandom RANDOM = new SecureRandom();

        private final SecretKeySpec key;

        public CryptProvider(String secret) {
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
                this.key = new SecretKeySpec(hash, "AES");
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        public String encrypt(String data) {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            try {
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
                byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
                return Base64.getEncoder().encodeToString(
                        ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array());
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Throws IllegalStateException when the value was not encrypted with this secret.
         */
        public String decrypt(String data) {
            byte[] raw = Base64.getDecoder().decode(data);
            try {
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, raw, 0, IV_LENGTH));
                return new String(cipher.doFinal(raw, IV_LENGTH, raw.length - IV_LENGTH), StandardCharsets.UTF_8);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

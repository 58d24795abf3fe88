/*
 * Produces and checks stored password values in three formats told apart by prefix: HMAC-SHA256
 * with the instance secret, MD5 over the secret followed by the password, or plain text.
 * validPassword picks the check by the stored value's prefix, recomputes the digest from the
 * candidate and compares. buildPassword always produces the HMAC form.
 */
package org.cyralio.lite.service.util;

import org.apache.commons.lang3.StringUtils;
import org.cyralio.lite.common.util.StrUtil;
import org.cyralio.lite.util.sign.HMacSHA256Sign;
import org.cyralio.lite.util.sign.Md5Sign;

/**
 * 默认的用户密码格式为：
 * <p>
 * 1. HMAC-SHA256（hsha256加密的密码都会以"$HSHA256$:"开头）
 * 2. MD5简易加密（md5加密的密码都以"$MD5$:"开头，需要全模块搜索升级成 HMAC-SHA256）
 * 3. 明文（原始明文最高效，但是所有明文密码都应该继续升级成 HMAC-SHA256 以便于统一管理）
 */
public class PasswordDigest {

    /**
     * Hmac sha256加密变量前缀
     */
    private static final String DIGEST_PREFIX = "$HSHA256$:";

    private static final String MD5_PREFIX = "$MD5$:";

    /**
     * 默认的加密密钥
     */
    private static final String DEF_SECRET = "<DEFAULT_SECRET>";

    public static final PasswordDigest DEFAULT = new PasswordDigest(DEF_SECRET);

    private final String secret;

    public PasswordDigest(String secret) {
        this.secret = secret;
    }

    public String buildPassword(String password) {
        return buildHMacShaDigest(secret, password);
    }

    public boolean validPassword(String passwordDigest, String originalPassword) {
        // An empty stored value or empty candidate never matches; this also covers values built
        // from an empty password, since those are empty strings.
        if (StrUtil.isAnyEmpty(passwordDigest, originalPassword)) {
            return false;
        }
        if (StringUtils.startsWithIgnoreCase(passwordDigest, DIGEST_PREFIX)) {
            // Both the prefix test and the comparison ignore case, so a stored value that differs
            // only in letter case still matches.
            return StringUtils.equalsIgnoreCase(buildPassword(originalPassword), passwordDigest);
        }
        if (StringUtils.startsWithIgnoreCase(passwordDigest, MD5_PREFIX)) {
            return StringUtils.equalsIgnoreCase(buildMd5Digest(secret, originalPassword), passwordDigest);
        }
        // A value with neither prefix is treated as plain text and compared exactly,
        // case-sensitively.
        return StringUtils.equals(passwordDigest, originalPassword);
    }


    /**
     * 生成用户密码的Hmac Sha256值
     *
     * @param secret   用户表密钥
     * @param password 密码
     * @return sha256值
     */
    public static String buildHMacShaDigest(String secret, String password) {
        // An empty password yields an empty string without prefix, which isPlainText then reports
        // as plain text.
        if (StringUtils.isEmpty(password)) {
            return "";
        }
        return DIGEST_PREFIX + HMacSHA256Sign.signStr(secret, password);
    }

    /**
     * 生成用户密码的md5加密值
     *
     * @param secret   用户表密钥
     * @param password 密码
     * @return md5密码值
     */
    public static String buildMd5Digest(String secret, String password) {
        if (StringUtils.isEmpty(password)) {
            return "";
        }
        return MD5_PREFIX + Md5Sign.INSTANCE.sign(StrUtil.concat(secret, password));
    }


    /**
     * 密码是否还是明文形式。
     *
     * @param value 密码
     * @return 是否是明文
     */
    public static boolean isPlainText(String value) {
        // Null counts as plain text, because StringUtils.startsWithIgnoreCase returns false for a
        // null value.
        return !StringUtils.startsWithIgnoreCase(value, DIGEST_PREFIX) && !StringUtils.startsWithIgnoreCase(value, MD5_PREFIX);
    }
}

/*
 * Prevents the same file content from being processed twice within a time window. The upload is
 * hashed with MD5, and the hex digest becomes a Redis key set with setIfAbsent and an expiry.
 * handle claims that key, runs the caller's function, and deletes the key again only if the
 * function throws. A failed upload can therefore be retried, while a successful one blocks
 * identical content until the key expires. Without a StringRedisTemplate bean, no duplicate check
 * is made.
 */
package org.cyralio.lite.service.util;

import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.function.Function;

import lombok.SneakyThrows;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.multipart.MultipartFile;
import org.cyralio.lite.common.util.BooleanUtil;
import org.cyralio.lite.common.util.StrUtil;
import org.cyralio.lite.spring.SpringBean;
import org.cyralio.lite.util.ErrUtil;
import org.cyralio.lite.util.codec.CodecUtil;
import org.cyralio.lite.util.codec.HexUtil;

/**
 * 文件上传工具类。
 */
public class MultipartFileUtil {

    private static final SpringBean<StringRedisTemplate> REDIS_TEMPLATE_REF = SpringBean.of(StringRedisTemplate.class);

    private static final String UPLOAD_FILE_PREFIX = "UPLOAD:FILE:";

    /**
     * 默认文件上传防重逻辑的过期时间(单位 ms, 默认四小时)
     */
    public static final long DEF_EXPIRE_IN = 4 * 3600000;

    private MultipartFileUtil() {
    }


    /**
     * 获取文件md5。
     *
     * @param file 文件
     * @return md5字符串
     */
    @SneakyThrows
    public static String getMd5(MultipartFile file) {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // Reads the stream to its end and discards the bytes; the DigestInputStream feeds every
        // byte read into digest, which is then hex-encoded.
        try (DigestInputStream inputStream = new DigestInputStream(file.getInputStream(), digest)) {
            byte[] buf = CodecUtil.plus.getBuffer().tinyBuf1();
            while (inputStream.read(buf) != -1) {
            }
        }
        return HexUtil.encode(digest.digest());
    }

    /**
     * 顺序处理上传文件。
     *
     * @param file 文件
     * @param run  实际执行逻辑
     * @param <T>  返回对象
     * @return 返回对象
     */
    public static <T> T handle(MultipartFile file, Function<MultipartFile, T> run) {
        return handle(file, DEF_EXPIRE_IN, run);
    }

    /**
     * 顺序处理上传文件。
     *
     * @param file     文件
     * @param expireIn 自定义分布式锁过期时间（如果逻辑可能执行超过该时间，请自行根据文件md5续命哦）
     * @param run      实际执行逻辑
     * @param <T>      返回对象
     * @return 返回对象
     */
    public static <T> T handle(MultipartFile file, long expireIn, Function<MultipartFile, T> run) {
        // The whole file is read here before the key is claimed, and run then receives the same
        // MultipartFile to read again.
        String fileMd5 = getMd5(file);
        if (tryLock(fileMd5, expireIn)) {
            try {
                return run.apply(file);
            } catch (Throwable e) {
                // Frees the key so the same content can be uploaded again after a failure; on
                // success the key stays until expireIn elapses, e.g. 14,400,000 ms with
                // DEF_EXPIRE_IN.
                removeLock(fileMd5);
                throw e;
            }
        } else {
            throw ErrUtil.failure("文件已经上传过，请勿重复上传或者更新文件再上传");
        }
    }

    /**
     * 避免文件重复上传
     *
     * @param fileMd5 文件md5
     * @return 拿到锁为true，否者返回false
     */
    public static boolean tryLock(String fileMd5) {
        return tryLock(fileMd5, DEF_EXPIRE_IN);
    }

    /**
     * 避免文件重复上传
     *
     * @param fileMd5  文件md5
     * @param expireIn 过期时间(单位 ms)
     * @return 拿到锁为true
     */
    public static boolean tryLock(String fileMd5, long expireIn) {
        StringRedisTemplate redisTemplate = REDIS_TEMPLATE_REF.get();
        if (redisTemplate == null) {
            // 没有Redis时不做防重
            return true;
        }
        String key = StrUtil.concat(UPLOAD_FILE_PREFIX, fileMd5);
        // setIfAbsent makes the claim atomic: of two concurrent uploads with equal MD5, only one
        // gets true.
        return BooleanUtil.isTrue(redisTemplate.opsForValue().setIfAbsent(key, "1", Duration.ofMillis(expireIn)));
    }

    /**
     * 释放分布式锁。
     *
     * @param fileMd5 文件md5
     */
    public static void removeLock(String fileMd5) {
        StringRedisTemplate redisTemplate = REDIS_TEMPLATE_REF.get();
        if (redisTemplate != null) {
            String key = StrUtil.concat(UPLOAD_FILE_PREFIX, fileMd5);
            redisTemplate.delete(key);
        }
    }
}

/*
 * Turns task content into text. Implementations supply serialize, and defaultSerialize gives a
 * shared fallback: strings pass through and other objects become JSON.
 */
package org.cyralio.lite.sdk.asynctask.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * 内容序列化器
 */
public interface AsyncContentSerializer {

    static String defaultSerialize(Object content) {
        if (content == null) {
            return null;
        }
        // Text is returned as is, so "abc" stays abc instead of the quoted JSON "\"abc\"". Other
        // objects become JSON with dates as yyyy-MM-dd HH:mm:ss, and repeated references are
        // written in full rather than as fastjson $ref markers.
        return content instanceof CharSequence
                ? content.toString()
                : JSON.toJSONStringWithDateFormat(
                content,
                "yyyy-MM-dd HH:mm:ss",
                SerializerFeature.DisableCircularReferenceDetect
        );
    }

    /**
     * 内容序列化器
     *
     * @param content 文本内容
     * @return 格式化字符串
     */
    String serialize(Object content);
}

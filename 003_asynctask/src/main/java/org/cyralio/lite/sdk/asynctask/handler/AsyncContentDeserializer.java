package org.cyralio.lite.sdk.asynctask.handler;

/**
 * 内容反序列化器
 *
 * @param <T> 泛型
 */
public interface AsyncContentDeserializer<T> {

    /**
     * 内容反序列化器
     *
     * @param content 文本内容
     * @return 格式化对象
     */
    T deserialize(String content);
}

package org.cyralio.lite.common.data.result;

/**
 * 带状态与消息的结果，已是完整的响应结构，无需再包装
 */
public interface StatusMsg {
}

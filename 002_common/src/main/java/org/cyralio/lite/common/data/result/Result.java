/*
 * Base response body with a success flag (true by default), a status code (200 by default) and a
 * message. Each setter returns this so calls can be chained, and Resp overrides the setters to
 * keep its own type.
 */
package org.cyralio.lite.common.data.result;

import java.io.Serializable;

/**
 * 基础响应结果
 */
public class Result implements StatusMsg, Serializable {

	private static final long serialVersionUID = -1733417637411399128L;

	/**
	 * 是否成功，默认成功
	 */
	protected boolean success = true;
	/**
	 * 状态码，默认200
	 */
	protected int status = 200;
	/**
	 * 消息
	 */
	protected String msg;

	public boolean isSuccess() {
		return success;
	}

	public Result setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public int getStatus() {
		return status;
	}

	public Result setStatus(int status) {
		this.status = status;
		return this;
	}

	public String getMsg() {
		return msg;
	}

	public Result setMsg(String msg) {
		this.msg = msg;
		return this;
	}

}

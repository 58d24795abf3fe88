package org.cyralio.lite.common.data.result;

/**
 * 业务异常，由统一异常处理转为响应结果
 */
public class ServiceError extends RuntimeException implements StatusMsg {

	private static final long serialVersionUID = -6409322860113735474L;

	/**
	 * 状态码，默认500
	 */
	private int status = 500;
	/**
	 * 消息
	 */
	private String msg;

	public static ServiceError instance() {
		return new ServiceError();
	}

	public ServiceError() {
	}

	public ServiceError(String msg) {
		this.msg = msg;
	}

	/**
	 * 业务异常总是失败
	 */
	public boolean isSuccess() {
		return false;
	}

	public int getStatus() {
		return status;
	}

	public ServiceError setStatus(int status) {
		this.status = status;
		return this;
	}

	public String getMsg() {
		return msg;
	}

	public ServiceError setMsg(String msg) {
		this.msg = msg;
		return this;
	}

	/**
	 * 不记录异常堆栈
	 */
	public boolean isStack() {
		return false;
	}

	/**
	 * The message is the msg set last, so toString and logs show it too.
	 */
	@Override
	public String getMessage() {
		return msg;
	}

}

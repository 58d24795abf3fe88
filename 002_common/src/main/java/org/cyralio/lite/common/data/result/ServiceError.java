package org.cyralio.lite.common.data.result;

/**
 * 业务异常，由统一异常处理转为响应结果
 */
public class ServiceError extends RuntimeException implements StatusMsg {

	private static final long serialVersionUID = -6409322860113735474L;

	/**
	 * 是否成功，默认失败
	 */
	private boolean success;
	/**
	 * 状态码，默认500
	 */
	private int status = 500;
	/**
	 * 消息
	 */
	private String msg;
	/**
	 * 是否记录异常堆栈，默认不记录
	 */
	private boolean stack;

	public static ServiceError instance() {
		return new ServiceError();
	}

	public ServiceError() {
	}

	public ServiceError(String msg) {
		this.msg = msg;
	}

	@Override
	public boolean isSuccess() {
		return success;
	}

	public ServiceError setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	@Override
	public int getStatus() {
		return status;
	}

	public ServiceError setStatus(int status) {
		this.status = status;
		return this;
	}

	@Override
	public String getMsg() {
		return msg;
	}

	public ServiceError setMsg(String msg) {
		this.msg = msg;
		return this;
	}

	public boolean isStack() {
		return stack;
	}

	public ServiceError setStack(boolean stack) {
		this.stack = stack;
		return this;
	}

	/**
	 * The message is the msg set last, so toString and logs show it too.
	 */
	@Override
	public String getMessage() {
		return msg;
	}

}

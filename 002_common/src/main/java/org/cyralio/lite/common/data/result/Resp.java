/*
 * Response result that adds a typed data payload to Result. Each setter is overridden to return
 * Resp<T> instead of Result, so calls chain without losing the type, for example new
 * Resp<>(x).setStatus(201).setMsg("ok"). The fixed-arity setMsg overloads wrap their arguments in
 * an array and hand it to the varargs form. That form formats the message with slf4j's
 * MessageFormatter before storing it.
 */
package org.cyralio.lite.common.data.result;

import org.slf4j.helpers.MessageFormatter;

/**
 * 带数据的响应结果
 */
public class Resp<T> extends Result {

	private static final long serialVersionUID = 4893390316151316427L;

	/**
	 * 响应数据
	 */
	protected T data;

	public Resp() {
	}

	public Resp(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}

	public Resp<T> setData(T data) {
		this.data = data;
		return this;
	}

	@Override
	public Resp<T> setStatus(int status) {
		super.setStatus(status);
		return this;
	}

	@Override
	public Resp<T> setSuccess(boolean success) {
		super.setSuccess(success);
		return this;
	}

	@Override
	public Resp<T> setMsg(String msg) {
		super.setMsg(msg);
		return this;
	}

	/**
	 * The format methods fill each {} slot with the next argument, as slf4j does.
	 */
	public Resp<T> setMsg(String msgFormat, Object arg0) {
		// An explicit Object[] makes the (String, Object...) overload the most specific match, so
		// this call does not resolve back to itself.
		return setMsg(msgFormat, new Object[]{arg0});
	}

	public Resp<T> setMsg(String msgFormat, Object arg0, Object arg1) {
		return setMsg(msgFormat, new Object[]{arg0, arg1});
	}

	public Resp<T> setMsg(String msgFormat, Object arg0, Object arg1, Object arg2) {
		return setMsg(msgFormat, new Object[]{arg0, arg1, arg2});
	}

	public Resp<T> setMsg(String msgFormat, Object arg0, Object arg1, Object arg2, Object arg3) {
		return setMsg(msgFormat, new Object[]{arg0, arg1, arg2, arg3});
	}

	public Resp<T> setMsg(String msgFormat, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
		return setMsg(msgFormat, new Object[]{arg0, arg1, arg2, arg3, arg4});
	}

	public Resp<T> setMsg(String msgFormat, Object... args) {
		// Example: setMsg("user {} not found", 7) stores "user 7 not found". Extra arguments are
		// ignored, and a {} left without an argument stays as written.
		super.setMsg(MessageFormatter.basicArrayFormat(msgFormat, args));
		return this;
	}

}

/*
 * Turns exceptions escaping MVC handlers into Result bodies. For each exception, Spring picks the
 * handler here whose declared type is closest in the class hierarchy. ServiceError supplies its
 * own success flag, status and message. Request-input failures get status 400 in the body, and
 * NoResourceFoundException is rethrown. Everything else falls to the Throwable handler with status
 * 500. No handler here sets the HTTP response status itself; the status codes live only inside the
 * returned body.
 */
package org.cyralio.lite.service.starter;

import java.util.List;
import java.util.Set;

import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageConversionException;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.BindException;
import org.springframework.web.bind.MissingRequestValueException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.resource.NoResourceFoundException;
import org.cyralio.lite.common.data.result.Result;
import org.cyralio.lite.common.data.result.ServiceError;
import org.cyralio.lite.common.util.CollUtil;
import org.cyralio.lite.service.util.SafeLogUtil;
import org.cyralio.lite.util.ErrUtil;
import org.cyralio.lite.util.RBuilder;
import org.cyralio.lite.util.ServiceInfo;

/**
 * 结果异常处理
 */
@ControllerAdvice
public class ResponseErrorHandler {

    public ResponseErrorHandler() {
        SafeLogUtil.log.info("初始化接口异常处理模块");
    }

    /**
     * 通用异常处理
     *
     * @param error 异常对象
     * @return 异常结果
     */
    @ExceptionHandler(value = ServiceError.class)
    @ResponseBody
    public Result error(ServiceError error) {
        // A ServiceError marked as success is returned without any logging. A failing one logs its
        // stack trace only when isStack is true, so expected business errors stay one line in the
        // log.
        if (!error.isSuccess()) {
            if (error.isStack()) {
                SafeLogUtil.log.warn(error.toString(), error);
            } else {
                SafeLogUtil.log.warn(error.toString());
            }
        }
        // The body mirrors the error, so a ServiceError can end a request with whatever status and
        // message it carries.
        return new Result()
                .setSuccess(error.isSuccess())
                .setStatus(error.getStatus())
                .setMsg(error.getMsg());
    }

    /**
     * 缺失请求参数
     *
     * @param error 异常对象
     * @return 异常结果
     */
    @ExceptionHandler(value = MissingRequestValueException.class)
    @ResponseBody
    public Result missParamsError(MissingRequestValueException error) {
        // Covers each MissingRequestValueException subtype, such as missing query parameters, path
        // variables, headers or cookies.
        SafeLogUtil.log.warn(error.toString(), error);
        return new Result()
                .setSuccess(false)
                .setStatus(HttpStatus.BAD_REQUEST.value())
                .setMsg("缺失入参");
    }

    /**
     * 缺失请求体
     *
     * @param error 异常对象
     * @return 异常结果
     */
    @ExceptionHandler(value = HttpMessageNotReadableException.class)
    @ResponseBody
    public Result missRequestDataError(HttpMessageNotReadableException error) {
        // HttpMessageNotReadableException extends HttpMessageConversionException, and the closer
        // match wins, so unreadable or absent bodies land here rather than in conversionError.
        SafeLogUtil.log.warn(error.toString(), error);
        return new Result()
                .setSuccess(false)
                .setStatus(HttpStatus.BAD_REQUEST.value())
                .setMsg("缺失请求入参");
    }

    /**
     * 请求参数转换错误
     *
     * @param error 异常对象
     * @return 异常结果
     */
    @ExceptionHandler(value = HttpMessageConversionException.class)
    @ResponseBody
    public Result conversionError(HttpMessageConversionException error) {
        // Catches the conversion failures not matched by the handler above, for example
        // HttpMessageNotWritableException while writing a response.
        SafeLogUtil.log.warn(error.toString(), error);
        return new Result()
                .setSuccess(false)
                .setStatus(HttpStatus.BAD_REQUEST.value())
                .setMsg("错误入参");
    }

    /**
     * 参数错误异常
     *
     * @param error 异常对象
     * @return 异常结果
     */
    @ExceptionHandler(value = BindException.class)
    @ResponseBody
    public Result validError(BindException error) {
        // Gathers the default message of every field and global error into a Set, so two fields
        // failing with the same message give one entry. This also handles
        // MethodArgumentNotValidException from validated request bodies, since it subclasses
        // BindException.
        Set<String> messages = CollUtil.toSet(error.getBindingResult().getAllErrors(),
                DefaultMessageSourceResolvable::getDefaultMessage, true);
        MultiMsgResult result = new MultiMsgResult();
        result.setSuccess(false);
        result.setStatus(HttpStatus.BAD_REQUEST.value());
        // msg holds the first entry CollUtil.getFirst returns from the set, and msgs holds every
        // message after RBuilder.ofMsg. When no error carries a message, one generic message fills
        // both, so msgs is never empty.
        if (CollUtil.isNotEmpty(messages)) {
            result.setMsg(RBuilder.ofMsg(CollUtil.getFirst(messages)));
            result.setMsgs(CollUtil.toList(messages, RBuilder::ofMsg));
        } else {
            String msg = RBuilder.ofMsg("参数错误");
            result.setMsg(msg);
            result.setMsgs(CollUtil.singletonList(msg));
        }
        return result;
    }

    /**
     * 静态资源不存在
     *
     * @param error 异常对象
     * @throws NoResourceFoundException always: rethrown, Spring answers a real 404 (and so the error
     *                                  page) instead of the Throwable handler's body
     */
    @ExceptionHandler(value = NoResourceFoundException.class)
    public void noResourceError(NoResourceFoundException error) throws NoResourceFoundException {
        throw error;
    }

    /**
     * 其他异常
     *
     * @param error 异常对象
     * @return 异常结果
     */
    @ExceptionHandler(value = Throwable.class)
    @ResponseBody
    public Result sysError(Throwable error) {
        // Catch-all for anything no handler above matches; it is always logged at error level with
        // its stack trace.
        SafeLogUtil.log.error(error.toString(), error);
        ErrorResult result = new ErrorResult();
        result.setSuccess(false);
        result.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        result.setMsg("系统异常");
        //调试模式详细输出
        if (ServiceInfo.isDebugMode()) {
            result.setDebug(ErrUtil.buildErrorStackStr(error, 1024));
        }
        return result;
    }

    /**
     * 错误结果
     */
    public static class ErrorResult extends Result {

        private static final long serialVersionUID = 5217284414776303379L;

        /**
         * Set only by sysError in debug mode, and null otherwise.
         */
        private String debug;

        public String getDebug() {
            return debug;
        }

        public void setDebug(String debug) {
            this.debug = debug;
        }

    }

    /**
     * 多消息结果
     */
    public static class MultiMsgResult extends Result {

        private static final long serialVersionUID = 8695804418656551783L;

        /**
         * Every validation message; the inherited msg holds just the first of them.
         */
        private List<String> msgs;

        public List<String> getMsgs() {
            return msgs;
        }

        public void setMsgs(List<String> msgs) {
            this.msgs = msgs;
        }
    }

}

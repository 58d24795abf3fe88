/*
 * Wraps the return values of REST-model endpoints into a uniform Resp envelope just before
 * Spring's message converter writes them. supports decides per request from the UriResource held
 * in RequestContext, so that context must be filled in before the body is written. beforeBodyWrite
 * then picks the body's shape from the handler's declared return type. @Order(-100) places this
 * advice ahead of ResponseBodyAdvice beans with higher order values.
 */
package org.cyralio.lite.service.starter;

import com.alibaba.fastjson.JSON;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.Order;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.DelegatingServerHttpResponse;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpResponse;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;
import org.cyralio.lite.common.data.result.Resp;
import org.cyralio.lite.common.data.result.StatusMsg;
import org.cyralio.lite.service.auth.UriResource;
import org.cyralio.lite.service.context.RequestContext;
import org.cyralio.lite.service.util.SafeLogUtil;

/**
 * 统一结果的消息结构
 */
@Order(-100)
@ControllerAdvice
public class ResultResponseBodyAdvice implements ResponseBodyAdvice<Object> {

    public ResultResponseBodyAdvice() {
        SafeLogUtil.log.info("初始化统一结果模块");
    }

    /**
     * 是否需要用此机制对返回值封装处理
     *
     * @param returnType    结果类型
     * @param converterType 结果转义器类型
     * @return 是否需要此机制
     */
    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        // The return type and converter are ignored; when no resource was resolved for the
        // request, the body is written unwrapped.
        UriResource resource = RequestContext.current().getUriResource();
        return resource != null && resource.isRestModelApi();
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType, Class<? extends HttpMessageConverter<?>> selectedConverterType, ServerHttpRequest request, ServerHttpResponse response) {
        Class<?> type = returnType.getParameterType();
        //是否需要返回值
        if ((type == Void.TYPE || type == Void.class) && this.hasWrote(response)) {
            return null;
        }
        //构建out对象
        if (type == String.class) {
            String bodyStr = body == null ? null : body.toString();
            if (StringUtils.isEmpty(bodyStr)) {
                // A null or empty string becomes a fixed success envelope with no data.
                body = "{\"success\":true,\"status\":200}";
            } else {
                //字符串数据需要直接JSON化
                body = JSON.toJSONString(new Resp(body));
            }
        } else if (body instanceof ResponseEntity
                || body instanceof StatusMsg) {
            //其它数据不需要处理
        } else {
            //其它数据需要包装下
            body = new Resp(body);
        }
        // ResponseEntity and StatusMsg values pass through unchanged. Every other value, null
        // included, arrives here wrapped in Resp.
        return body;
    }

    /**
     * 当前请求是否有直接写出了,
     * 如直接HttpServletResponse.sendError,
     * 需要跳出统一结果处理
     *
     * @param response 响应对象
     * @return 是否有写出
     */
    private boolean hasWrote(ServerHttpResponse response) {
        ServletServerHttpResponse resp = getServletServerHttpResponse(response);
        // When no servlet response can be found, this answers false and the body is still wrapped.
        return resp != null && resp.getServletResponse().isCommitted();
    }

    /**
     * 获取内置的Servlet响应对象
     *
     * @param response 响应对象
     * @return 实际的响应对象
     */
    private ServletServerHttpResponse getServletServerHttpResponse(ServerHttpResponse response) {
        if (response instanceof ServletServerHttpResponse) {
            return (ServletServerHttpResponse) response;
        }
        // Unwraps delegating responses one level at a time until a servlet response appears; any
        // other type ends the loop with null.
        while (response instanceof DelegatingServerHttpResponse) {
            response = ((DelegatingServerHttpResponse) response).getDelegate();
            if (response instanceof ServletServerHttpResponse) {
                return (ServletServerHttpResponse) response;
            }
        }
        return null;
    }

}

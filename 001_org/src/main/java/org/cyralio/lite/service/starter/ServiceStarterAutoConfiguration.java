/*
 * Registers the starter's web infrastructure as beans: request-context and request-logging
 * components, the REST interceptor, the Tomcat pool customizer and date converters. It also binds
 * VillageSpringProperties, which the other starter configurations inject. Spring calls
 * setApplicationContext while creating this configuration bean, which publishes the context to
 * SpringUtil. Each bean method logs at most one startup line and returns a new instance, kept as a
 * singleton by Spring's default scope.
 */
package org.cyralio.lite.service.starter;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.core.annotation.Order;
import org.cyralio.lite.service.starter.auth.WebRestRequestInterceptor;
import org.cyralio.lite.service.starter.context.WebContextFilter;
import org.cyralio.lite.service.starter.jackson.DateConverter;
import org.cyralio.lite.service.starter.jackson.LocalDateConverter;
import org.cyralio.lite.service.starter.jackson.LocalDateTimeConverter;
import org.cyralio.lite.service.starter.logger.RequestLogInterceptor;
import org.cyralio.lite.service.starter.logger.WebRequestLogFilter;
import org.cyralio.lite.service.starter.property.VillageSpringProperties;
import org.cyralio.lite.service.util.SafeLogUtil;
import org.cyralio.lite.spring.SpringUtil;

/**
 * 服务启动配置
 */
@Order(-1000000)
@AutoConfiguration
@EnableConfigurationProperties(VillageSpringProperties.class)
public class ServiceStarterAutoConfiguration implements ApplicationContextAware {

    /**
     * Hands the context to SpringUtil, through which SpringBean and ServiceInfo reach it.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        SpringUtil.setApplicationContext(applicationContext);
    }

    @Bean
    public WebContextFilter webContextFilter() {
        SafeLogUtil.log.info("初始化请求上下文过滤器");
        return new WebContextFilter();
    }

    @Bean
    public WebRestRequestInterceptor webRestRequestInterceptor() {
        SafeLogUtil.log.info("初始化认证模块");
        return new WebRestRequestInterceptor();
    }

    @Bean
    public WebRequestLogFilter webRequestLogFilter() {
        SafeLogUtil.log.info("初始化日志模块");
        return new WebRequestLogFilter();
    }

    @Bean
    public RequestLogInterceptor requestLogInterceptor() {
        return new RequestLogInterceptor();
    }

    /**
     * Spring Boot applies TomcatProtocolHandlerCustomizer beans to the embedded Tomcat's protocol
     * handler before the connector starts, so this is how the worker pool gets replaced.
     */
    @Bean
    public TomcatThreadInitializeHandler tomcatThreadInitializeHandler() {
        return new TomcatThreadInitializeHandler();
    }

    /**
     * Converter beans are added to MVC's conversion service, for query, path and form parameters.
     */
    @Bean
    public DateConverter dateConverter() {
        return new DateConverter();
    }

    @Bean
    public LocalDateConverter localDateConverter() {
        return new LocalDateConverter();
    }

    @Bean
    public LocalDateTimeConverter localDateTimeConverter() {
        return new LocalDateTimeConverter();
    }

}

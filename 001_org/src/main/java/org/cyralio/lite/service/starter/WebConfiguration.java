/*
 * Adapts Spring MVC from VillageSpringProperties. When web resources are enabled, "/" redirects to
 * /index.html and every unmatched path is looked up as a static file. When CORS is enabled, one
 * mapping covering all paths is built from comma-separated header, method and origin settings. The
 * flags are read when Spring MVC calls each configurer method during startup.
 */
package org.cyralio.lite.service.starter;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.cyralio.lite.common.util.StrUtil;
import org.cyralio.lite.service.starter.property.VillageSpringProperties;
import org.cyralio.lite.service.starter.property.VillageWebCorsProperties;
import org.cyralio.lite.service.starter.property.VillageWebResourceProperties;
import org.cyralio.lite.service.util.SafeLogUtil;

/**
 * Web配置
 */
@AutoConfiguration
public class WebConfiguration implements WebMvcConfigurer {

    @Autowired
    private VillageSpringProperties properties;

    @Override
    public void extendHandlerExceptionResolvers(List<HandlerExceptionResolver> resolvers) {
        // Only delegates to the interface default, leaving the resolver list as Spring built it.
        WebMvcConfigurer.super.extendHandlerExceptionResolvers(resolvers);
    }

    @Override
    public void addViewControllers(ViewControllerRegistry registry) {
        VillageWebResourceProperties res = properties.getWeb().getResource();
        if (res.isEnabled()) {
            registry.addRedirectViewController("/", "/index.html");
        }
    }

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        VillageWebResourceProperties res = properties.getWeb().getResource();
        if (res.isEnabled()) {
            // An empty path defaults to classpath:/web/. A missing trailing slash is added, so
            // "file:/srv/site" becomes "file:/srv/site/" and requested paths resolve inside that
            // folder rather than next to it.
            String webResourcePath = StringUtils.defaultIfEmpty(res.getPath(), "classpath:/web/");
            if (StrUtil.lastChar(webResourcePath) != '/') {
                webResourcePath = webResourcePath + "/";
            }
            SafeLogUtil.log.info("初始化静态资源:{}", webResourcePath);
            // The resource mapping has lower priority than controller mappings, so controllers
            // still win and only unmatched paths fall through to files.
            registry.addResourceHandler("/**").addResourceLocations(webResourcePath);
        }
    }

    @Override
    public void addCorsMappings(CorsRegistry registry) {
        VillageWebCorsProperties corsProperties = properties.getWeb().getCors();
        if (corsProperties.isEnabled()) {
            // maxAge is in seconds and sets how long browsers may cache the preflight answer.
            registry.addMapping("/**")
                    .maxAge(corsProperties.getMaxAge())
                    .allowedHeaders(buildParams(corsProperties.getAllowHeaders()))
                    .allowedMethods(buildParams(corsProperties.getAllowMethods()))
                    .allowedOrigins(buildParams(corsProperties.getAllowedOrigins()));
        }
    }

    private String[] buildParams(String value) {
        // A null, empty or "*" value allows everything. Otherwise "GET, POST ," splits into "GET"
        // and " POST ", the empty trailing token is dropped, and trimming gives "GET", "POST". A
        // whitespace-only token such as the middle of "a, ,b" becomes an empty string that is
        // kept.
        if (StringUtils.isEmpty(value) || StringUtils.equals("*", value)) {
            return new String[]{"*"};
        }
        String[] values = StringUtils.split(value, ',');
        int len = values.length;
        for (int i = 0; i < len; i++) {
            values[i] = StringUtils.trimToEmpty(values[i]);
        }
        return values;
    }

}

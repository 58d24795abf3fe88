/*
 * Registers the embedded server's error pages from the status-to-path map in the web resource
 * properties, so a response with a listed status is forwarded to the configured page. Spring Boot
 * calls registerErrorPages on ErrorPageRegistrar beans while it sets up the server.
 */
package org.cyralio.lite.service.starter;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.server.ErrorPage;
import org.springframework.boot.web.server.ErrorPageRegistrar;
import org.springframework.boot.web.server.ErrorPageRegistry;
import org.springframework.http.HttpStatus;
import org.cyralio.lite.common.util.CollUtil;
import org.cyralio.lite.service.starter.property.VillageSpringProperties;
import org.cyralio.lite.service.starter.property.VillageWebResourceProperties;
import org.cyralio.lite.service.util.SafeLogUtil;

/**
 * 错误访问页面配置
 *
 * 错误后转入访问文档资源
 */
@AutoConfiguration
@ConditionalOnProperty(value = "village.web.resource.enabled", havingValue = "true", matchIfMissing = true)
public class WebErrorPageConfiguration implements ErrorPageRegistrar {

    @Autowired
    private VillageSpringProperties properties;

    /**
     * Active only when village.web.resource.enabled is true or absent. Each errors map key is an
     * HTTP status code mapped to a page path.
     */
    @Override
    public void registerErrorPages(ErrorPageRegistry registry) {
        VillageWebResourceProperties res = this.properties.getWeb().getResource();
        for (Map.Entry<Integer, String> e : CollUtil.entries(res.getErrors())) {
            Integer key = e.getKey();
            // Null keys and numbers that HttpStatus does not define, such as 299, are skipped
            // without a log line. A key of 404, for instance, resolves to NOT_FOUND and registers
            // its page.
            HttpStatus status = key == null ? null : HttpStatus.resolve(e.getKey());
            if (status != null) {
                SafeLogUtil.log.info("初始化{}错误页面:{}", status, e.getValue());
                registry.addErrorPages(new ErrorPage(status, e.getValue()));
            }
        }
    }

}

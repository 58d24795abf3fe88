/*
 * Auto-configuration that wires MyBatis-Plus extensions. It always registers a SQL injector, a
 * data crypt interceptor and nine type handlers. When a DataTenantHandler bean exists, it adds the
 * tenant interceptor, reusing the application's MybatisPlusInterceptor if there is one and
 * creating one otherwise. A property switch routes MyBatis SQL logging to standard output.
 */
package org.cyralio.lite.service.starter.mybatis;

import com.baomidou.mybatisplus.autoconfigure.ConfigurationCustomizer;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;

import org.apache.ibatis.logging.stdout.StdOutImpl;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.core.annotation.Order;
import org.cyralio.lite.service.auth.DataTenantHandler;
import org.cyralio.lite.service.starter.mybatis.interceptor.MybatisCryptInterceptor;
import org.cyralio.lite.service.starter.mybatis.interceptor.MybatisDataTenantInterceptor;
import org.cyralio.lite.service.starter.mybatis.typehandler.MybatisBigDecimalTypeHandler;
import org.cyralio.lite.service.starter.mybatis.typehandler.MybatisDateTypeHandler;
import org.cyralio.lite.service.starter.mybatis.typehandler.MybatisIntListTypeHandler;
import org.cyralio.lite.service.starter.mybatis.typehandler.MybatisIntTypeHandler;
import org.cyralio.lite.service.starter.mybatis.typehandler.MybatisJSONArrayTypeHandler;
import org.cyralio.lite.service.starter.mybatis.typehandler.MybatisJSONTypeHandler;
import org.cyralio.lite.service.starter.mybatis.typehandler.MybatisListTypeHandler;
import org.cyralio.lite.service.starter.mybatis.typehandler.MybatisLongTypeHandler;
import org.cyralio.lite.service.starter.mybatis.typehandler.MybatisStrListTypeHandler;
import org.cyralio.lite.service.util.SafeLogUtil;

/**
 * MybatisPlus初始化配置
 *
 */
@AutoConfiguration
@SuppressWarnings({"PointlessBooleanExpression", "RedundantSuppression"})
public class MybatisPlusConfiguration {

    @Bean
    public DefaultSqlInjectorPlus sqlInjectorPlus() {
        return new DefaultSqlInjectorPlus();
    }

    // Spring sorts lower @Order values first wherever these beans are collected as an ordered
    // list, so this crypt interceptor (-10000) comes ahead of the MybatisPlusInterceptor (-9999).
    @Bean
    @Order(-10000)
    public MybatisCryptInterceptor cryptInterceptor() {
        SafeLogUtil.log.info("初始化Mybatis数据加解密插件");
        return new MybatisCryptInterceptor();
    }

    // Created only when the tenant interceptor below will need a host and the application has not
    // defined its own MybatisPlusInterceptor; otherwise the application's instance is the one
    // injected below.
    @Bean
    @Order(-9999)
    @ConditionalOnBean(DataTenantHandler.class)
    @ConditionalOnMissingBean(MybatisPlusInterceptor.class)
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        return new MybatisPlusInterceptor();
    }

    // The tenant logic runs as an inner interceptor of the MybatisPlusInterceptor, so it takes
    // effect only through addInnerInterceptor and is never a standalone MyBatis plugin. The
    // condition matches the one on the interceptor bean above, so whenever this method runs, a
    // MybatisPlusInterceptor is available from there or from the application.
    @Bean
    @ConditionalOnBean(DataTenantHandler.class)
    public MybatisDataTenantInterceptor dataTenantInterceptor(MybatisPlusInterceptor mybatisPlusInterceptor) {
        SafeLogUtil.log.info("初始化Mybatis多租户插件");
        MybatisDataTenantInterceptor interceptor = new MybatisDataTenantInterceptor();
        mybatisPlusInterceptor.addInnerInterceptor(interceptor);
        return interceptor;
    }

    // Active only when village.log.enabled-sql is exactly "true"; the customizer then sets
    // StdOutImpl as MyBatis's log implementation, so executed SQL is printed to standard output.
    @Bean
    @ConditionalOnProperty(prefix = "village.log", name = "enabled-sql", havingValue = "true")
    public ConfigurationCustomizer logSqlCustomizer() {
        SafeLogUtil.log.info("初始化Mybatis的sql日志打印插件");
        return configuration -> configuration.setLogImpl(StdOutImpl.class);
    }

    // The type handlers are registered as plain beans with no conditions, one per method, so each
    // is always present in the context.
    @Bean
    public MybatisStrListTypeHandler mybatisStrListTypeHandler() {
        return new MybatisStrListTypeHandler();
    }

    @Bean
    public MybatisListTypeHandler mybatisListTypeHandler() {
        return new MybatisListTypeHandler();
    }

    @Bean
    public MybatisJSONTypeHandler mybatisJSONTypeHandler() {
        return new MybatisJSONTypeHandler();
    }

    @Bean
    public MybatisJSONArrayTypeHandler mybatisJSONArrayTypeHandler() {
        return new MybatisJSONArrayTypeHandler();
    }

    @Bean
    public MybatisIntListTypeHandler mybatisIntListTypeHandler() {
        return new MybatisIntListTypeHandler();
    }

    @Bean
    public MybatisDateTypeHandler mybatisDateTypeHandler() {
        return new MybatisDateTypeHandler();
    }

    @Bean
    public MybatisBigDecimalTypeHandler mybatisBigDecimalTypeHandler() {
        return new MybatisBigDecimalTypeHandler();
    }

    @Bean
    public MybatisIntTypeHandler mybatisIntTypeHandler() {
        return new MybatisIntTypeHandler();
    }

    @Bean
    public MybatisLongTypeHandler mybatisLongTypeHandler() {
        return new MybatisLongTypeHandler();
    }
}

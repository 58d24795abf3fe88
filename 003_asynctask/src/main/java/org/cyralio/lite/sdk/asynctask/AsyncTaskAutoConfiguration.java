package org.cyralio.lite.sdk.asynctask;

import com.baomidou.mybatisplus.autoconfigure.MybatisPlusAutoConfiguration;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.cyralio.lite.sdk.asynctask.domain.AsyncTaskDomain;
import org.cyralio.lite.sdk.asynctask.domain.AsyncTaskDomainImpl;
import org.cyralio.lite.sdk.asynctask.domain.mapper.AsyncTaskMapper;

/**
 * 异步任务配置: the store over the database (an application may supply its own AsyncTaskDomain),
 * the manager, and the daily cleanup with scheduling enabled. Ordered after the MyBatis-Plus
 * configuration, so its mapper scan does not stop the application's own @Mapper scan, and after
 * the starter, which hands SpringUtil the context the manager reads its handlers from.
 */
@AutoConfiguration(after = MybatisPlusAutoConfiguration.class,
        afterName = "org.cyralio.lite.service.starter.ServiceStarterAutoConfiguration")
@EnableScheduling
@MapperScan(basePackageClasses = AsyncTaskMapper.class)
public class AsyncTaskAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean(AsyncTaskDomain.class)
    public AsyncTaskDomain asyncTaskDomain() {
        return new AsyncTaskDomainImpl();
    }

    @Bean
    public AsyncTaskManager asyncTaskManager() {
        return new AsyncTaskManager();
    }

    @Bean
    AsyncTaskClearJob asyncTaskClearJob() {
        return new AsyncTaskClearJob();
    }
}

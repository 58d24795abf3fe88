/*
 * Registers one OssClient bean built from the bound village.oss properties, which are injected
 * into the factory method.
 */
package org.cyralio.lite.sdk.oss;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

/**
 * OssClient自动配置
 */
@EnableConfigurationProperties(OssClientProperties.class)
public class OssClientAutoConfiguration {

	@Bean
	public OssClient ossClient(OssClientProperties properties) {
		return new OssClient(properties);
	}

}

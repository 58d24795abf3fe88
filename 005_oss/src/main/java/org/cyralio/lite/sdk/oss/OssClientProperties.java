/*
 * Holds the village.oss settings, which Spring binds through the setters and OssClient reads once
 * in its constructor. endpoint and defBucketName serve every public call. An empty
 * internalEndPoint makes internal URLs and uploads fall back to the public endpoint. accessKey and
 * secretKey form the single credential pair used for both endpoints.
 */
package org.cyralio.lite.sdk.oss;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * OssClient 配置参数
 */
@ConfigurationProperties(prefix = "village.oss")
public class OssClientProperties {

	private String endpoint;

	private String internalEndPoint;

	private String accessKey;

	private String secretKey;

	private String defBucketName;

	public String getEndpoint() {
		return endpoint;
	}

	public String getInternalEndPoint() {
		return internalEndPoint;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public String getDefBucketName() {
		return defBucketName;
	}

	public void setEndpoint(final String endpoint) {
		this.endpoint = endpoint;
	}

	public void setInternalEndPoint(final String internalEndPoint) {
		this.internalEndPoint = internalEndPoint;
	}

	public void setAccessKey(final String accessKey) {
		this.accessKey = accessKey;
	}

	public void setSecretKey(final String secretKey) {
		this.secretKey = secretKey;
	}

	public void setDefBucketName(final String defBucketName) {
		this.defBucketName = defBucketName;
	}
}

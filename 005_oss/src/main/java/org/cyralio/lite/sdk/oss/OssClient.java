/*
 * Wraps S3-compatible object storage behind two clients: one for the public endpoint and an
 * optional one for an internal endpoint, both using one set of static credentials. Callers get
 * plain or time-limited presigned URLs for objects. An empty bucket is replaced by the default
 * bucket, and object paths are reduced by OssUtil.normalizeOssUri to a key with no host, leading
 * slash or query. Uploads first get a presigned PUT URL from the internal client, or from the
 * public one when no internal endpoint is set. They then send the whole body to that URL with a
 * RestTemplate PUT.
 */
package org.cyralio.lite.sdk.oss;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.HttpMethod;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;

public class OssClient {
	private final String endpoint;
	private final String internalEndPoint;
	private final String defBucketName;
	private final AmazonS3 amazonS3;
	/**
	 * Null when no internal endpoint is configured; each internal URL method and every upload then
	 * falls back to amazonS3.
	 */
	private final AmazonS3 internalAmazonS3;
	private final RestTemplate restTemplate;

	public OssClient(OssClientProperties properties) {
		this(properties.getEndpoint(), properties.getInternalEndPoint(), properties.getAccessKey(), properties.getSecretKey(), properties.getDefBucketName());
	}

	public OssClient(String endpoint, String internalEndPoint, String accessKey, String secretKey, String defBucketName) {
		// One credentials provider is shared by both clients, so the internal endpoint must accept
		// the same access key pair.
		final AWSCredentialsProvider awsCredentialsProvider = new AWSStaticCredentialsProvider(new BasicAWSCredentials(accessKey, secretKey));
		this.endpoint = endpoint;
		this.internalEndPoint = internalEndPoint;
		this.defBucketName = defBucketName;
		// With path-style access off, the bucket goes into the host name of generated URLs rather
		// than the path; the region is left null.
		this.amazonS3 = AmazonS3Client.builder()
				.withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(endpoint, null))
				.withClientConfiguration(new ClientConfiguration())
				.withCredentials(awsCredentialsProvider)
				.disableChunkedEncoding()
				.withPathStyleAccessEnabled(false)
				.build();
		// An empty or null internal endpoint leaves this client null instead of building one.
		this.internalAmazonS3 = StringUtils.isEmpty(internalEndPoint) ? null :
				AmazonS3Client.builder()
						.withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(internalEndPoint, null))
						.withClientConfiguration(new ClientConfiguration())
						.withCredentials(awsCredentialsProvider)
						.disableChunkedEncoding()
						.withPathStyleAccessEnabled(false)
						.build();
		this.restTemplate = new RestTemplate();
	}

	public String getEndpoint() {
		return endpoint;
	}

	public String getInternalEndPoint() {
		return internalEndPoint;
	}

	public String getDefBucketName() {
		return defBucketName;
	}

	public String getUploadUrl(String uri, long timeout) {
		return getUploadUrl(null, uri, timeout);
	}

	/**
	 * The path is normalized here because getUploadUrl0 uses it as given; a null or empty bucket
	 * becomes defBucketName there.
	 */
	public String getUploadUrl(String bucket, String uri, long timeout) {
		return getUploadUrl0(amazonS3, bucket, OssUtil.normalizeOssUri(uri), timeout);
	}

	public String getInternalUploadUrl(String uri, long timeout) {
		return getInternalUploadUrl(null, uri, timeout);
	}

	public String getInternalUploadUrl(String bucket, String uri, long timeout) {
		return getUploadUrl0(internalAmazonS3 != null ? internalAmazonS3 : amazonS3, bucket, OssUtil.normalizeOssUri(uri), timeout);
	}

	private String getUploadUrl0(AmazonS3 amazonS3, String bucket, String uri, long timeout) {
		// timeout is in milliseconds added to the current time, so 3600000 gives a URL that
		// expires one hour from now.
		Date expiration = new Date(System.currentTimeMillis() + timeout);
		GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(StringUtils.defaultIfEmpty(bucket, defBucketName), uri, HttpMethod.PUT);
		request.setExpiration(expiration);
		return amazonS3.generatePresignedUrl(request).toString();
	}

	public String getDownloadUrl(String uri) {
		return getDownloadUrl(null, uri);
	}

	public String getDownloadUrl(String bucket, String uri) {
		// getUrl only builds the object's address without a signature or expiry, so unlike the
		// timeout overloads this URL carries no credentials.
		return amazonS3.getUrl(StringUtils.defaultIfEmpty(bucket, defBucketName), OssUtil.normalizeOssUri(uri)).toString();
	}

	public String getDownloadUrl(String uri, long timeout) {
		return getDownloadUrl(null, uri, timeout);
	}

	public String getDownloadUrl(String bucket, String uri, long timeout) {
		// The raw uri is passed on because getDownloadUrl0 normalizes it itself, unlike the upload
		// path.
		return getDownloadUrl0(amazonS3, bucket, uri, timeout);
	}

	public String getInternalDownloadUrl(String bucket, String uri) {
		return (internalAmazonS3 != null ? internalAmazonS3 : amazonS3).getUrl(StringUtils.defaultIfEmpty(bucket, defBucketName), OssUtil.normalizeOssUri(uri)).toString();
	}

	public String getInternalDownloadUrl(String uri, long timeout) {
		return getInternalDownloadUrl(null, uri, timeout);
	}

	public String getInternalDownloadUrl(String bucket, String uri, long timeout) {
		return getDownloadUrl0(internalAmazonS3 != null ? internalAmazonS3 : amazonS3, bucket, uri, timeout);
	}

	private String getDownloadUrl0(AmazonS3 amazonS3, String bucket, String uri, long timeout) {
		Date expiration = new Date(System.currentTimeMillis() + timeout);
		GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(StringUtils.defaultIfEmpty(bucket, defBucketName), OssUtil.normalizeOssUri(uri), HttpMethod.GET);
		request.setExpiration(expiration);
		return amazonS3.generatePresignedUrl(request).toString();
	}

	/**
	 * upload file.
	 *
	 * @param fileUrl   the url
	 * @param targetUri target uri
	 * @return http url
	 */
	public String uploadFile(String fileUrl, String targetUri) {
		return uploadFile(null, fileUrl, targetUri);
	}

	/**
	 * upload file.
	 *
	 * @param fileUrl   the url
	 * @param targetUri target uri
	 * @return http url
	 */
	@SneakyThrows
	public String uploadFile(String bucket, String fileUrl, String targetUri) {
		String fileName = OssUtil.getFilename(fileUrl);
		return uploadFile0(bucket, fileName, new URI(fileUrl).toURL().openStream(), targetUri);
	}

	/**
	 * upload file.
	 *
	 * @param file      the file
	 * @param targetUri target uri
	 * @return http url
	 */
	public String uploadFile(File file, String targetUri) {
		return uploadFile(null, file, targetUri);
	}

	/**
	 * upload file.
	 *
	 * @param file      the file
	 * @param targetUri target uri
	 * @return http url
	 */
	@SneakyThrows
	public String uploadFile(String bucket, File file, String targetUri) {
		// The local file's own name is sent as filename metadata, independent of targetUri.
		return uploadFile0(bucket, file.getName(), new FileInputStream(file), targetUri);
	}

	/**
	 * upload file.
	 *
	 * @param stream    the file
	 * @param targetUri target uri
	 * @return http url
	 */
	public String uploadFile(InputStream stream, String targetUri) {
		return uploadFile(null, stream, targetUri);
	}

	/**
	 * upload file.
	 *
	 * @param stream    the file
	 * @param targetUri target uri
	 * @return http url
	 */
	@SneakyThrows
	public String uploadFile(String bucket, InputStream stream, String targetUri) {
		// A raw stream has no known name, so the filename metadata header is left out.
		return uploadFile0(bucket, null, stream, targetUri);
	}

	private String uploadFile0(String bucket, String fileName, InputStream stream, String targetUri) throws IOException, URISyntaxException {
		// The URL stays valid for one hour (3600 * 1000 ms) and points at the internal endpoint
		// whenever one is configured.
		String uploadUrl = getInternalUploadUrl(bucket, targetUri, 3600 * 1000L);
		// try-with-resources closes the caller's stream whether the PUT succeeds or throws.
		try (InputStream uploadStream = stream) {
			HttpHeaders headers = new HttpHeaders();
			if (StringUtils.isNotEmpty(fileName)) {
				// Sent as a request header so the store keeps the original file name as object
				// metadata.
				headers.add("x-oss-meta-filename", fileName);
			}
			// Sent as bytes so the PUT carries a Content-Length, which S3 servers require.
			HttpEntity<byte[]> httpEntity = new HttpEntity<>(uploadStream.readAllBytes(), headers);
			URI uri = new URI(uploadUrl);
			// A 4xx or 5xx response makes RestTemplate throw, so reaching the return means the PUT
			// was accepted.
			restTemplate.put(uri, httpEntity);
			// The result is the presigned upload URL itself, including its signing query string,
			// not a plain download URL.
			return uploadUrl;
		}
	}

}

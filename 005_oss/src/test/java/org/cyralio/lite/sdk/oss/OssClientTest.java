/*
 * Tests OssClient against a running S3-compatible server: presigned upload and download URLs, a
 * client whose public endpoint differs from its internal one, uploads from a file, a stream and a
 * URL, and the Spring Boot auto-configuration that binds village.oss properties. Objects written
 * through one client are read back through the other or over plain HTTP. The text is new on every
 * run, so an object left by an earlier run can't make a check pass.
 */
package org.cyralio.lite.sdk.oss;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/**
 * Runs against the S3-compatible server that scripts/s3.sh (or scripts/services.sh) starts on
 * 127.0.0.1:9000 with the bucket lite-oss.
 */
class OssClientTest {
	static final String ENDPOINT = "http://127.0.0.1:9000";
	static final String BUCKET = "lite-oss";
	static final HttpClient HTTP = HttpClient.newHttpClient();

	/**
	 * With no internal endpoint, this client's public URLs point straight at the server.
	 */
	final OssClient client = new OssClient(ENDPOINT, null, "lite", "lite-secret", BUCKET);
	/** Only the internal endpoint reaches the server; the public host is never called. */
	final OssClient split = new OssClient("https://oss.example.com", ENDPOINT, "lite", "lite-secret", BUCKET);
	final String text = "oss " + UUID.randomUUID();

	/**
	 * Returns only the status code; the response body is discarded.
	 */
	static int put(String url, String body) throws Exception {
		return HTTP.send(HttpRequest.newBuilder(URI.create(url)).PUT(HttpRequest.BodyPublishers.ofString(body)).build(),
				HttpResponse.BodyHandlers.discarding()).statusCode();
	}

	static String get(String url) throws Exception {
		HttpResponse<String> resp = HTTP.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, resp.statusCode(), url);
		return resp.body();
	}

	@EnableAutoConfiguration
	static class App {
	}

	@Test
	void autoConfigurationBindsClientFromVillageOss() {
		new ApplicationContextRunner().withUserConfiguration(App.class)
				.withPropertyValues("village.oss.endpoint=" + ENDPOINT, "village.oss.internal-end-point=http://oss-internal.example.com",
						"village.oss.access-key=lite", "village.oss.secret-key=lite-secret", "village.oss.def-bucket-name=" + BUCKET)
				.run(ctx -> {
					OssClient bean = ctx.getBean(OssClient.class);
					assertEquals(ENDPOINT, bean.getEndpoint());
					assertEquals("http://oss-internal.example.com", bean.getInternalEndPoint());
					assertEquals(BUCKET, bean.getDefBucketName());
				});
	}

	@Test
	void presignedUploadAndDownloadUrlsPublicAndInternal() throws Exception {
		String url = client.getUploadUrl("/test/presigned.txt", 60_000);
		// The leading slash of the key is dropped, and the bucket sits in the path:
		// /lite-oss/test/presigned.txt.
		assertThat(url).startsWith(ENDPOINT + "/lite-oss/test/presigned.txt?").contains("X-Amz-Signature=");
		assertEquals(200, put(url, text));
		assertEquals(text, get(client.getDownloadUrl("test/presigned.txt", 60_000)));

		// the public URLs name the public host (virtual-host style); the internal ones work on the server
		assertThat(split.getUploadUrl("test/internal.txt", 60_000)).startsWith("https://lite-oss.oss.example.com/test/internal.txt?");
		// Without an expiry, the download URL carries no query and no signature.
		assertThat(split.getDownloadUrl("test/internal.txt")).isEqualTo("https://lite-oss.oss.example.com/test/internal.txt");
		// Given a full URL under the endpoint, query included, it still stores test/internal.txt,
		// as the next read shows.
		assertEquals(200, put(split.getInternalUploadUrl(ENDPOINT + "/test/internal.txt?v=1", 60_000), text));
		// A null bucket falls back to the default bucket, lite-oss.
		assertEquals(text, get(split.getInternalDownloadUrl(null, "test/internal.txt", 60_000)));
		// The two-argument form is unsigned and path-style on the internal endpoint, and drops the
		// leading slash.
		assertEquals(ENDPOINT + "/lite-oss/test/internal.txt", split.getInternalDownloadUrl(BUCKET, "/test/internal.txt"));
	}

	@Test
	void uploadFileFromFileStreamAndUrlReadsBackAtDownloadUrl(@TempDir Path dir) throws Exception {
		File file = Files.writeString(dir.resolve("a.txt"), text).toFile();
		// Even the split client returns a signed URL on the internal endpoint for the stored file.
		assertThat(split.uploadFile(file, "test/file.txt")).startsWith(ENDPOINT + "/lite-oss/test/file.txt?");
		assertEquals(text, get(client.getDownloadUrl("test/file.txt", 60_000)));

		split.uploadFile(new ByteArrayInputStream((text + "-stream").getBytes(StandardCharsets.UTF_8)), "test/stream.txt");
		// The stream upload is read back through the other client to show it reached the same
		// bucket.
		assertEquals(text + "-stream", get(client.getDownloadUrl("test/stream.txt", 60_000)));

		// copies the object the first upload stored, read from its presigned download URL
		client.uploadFile(client.getDownloadUrl("test/file.txt", 60_000), "/test/url.txt");
		assertEquals(text, get(client.getDownloadUrl("test/url.txt", 60_000)));
	}
}

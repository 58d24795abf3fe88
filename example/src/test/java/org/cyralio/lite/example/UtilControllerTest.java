/*
 * Calls the example's /util endpoints through TestRestTemplate in one test: a cached item,
 * password hashing and checking, a file upload, and a job that only one caller can run at a time.
 * A random UUID keys the item, the upload bytes and the job, so repeated runs against the same
 * Redis do not collide.
 */
package org.cyralio.lite.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.cyralio.lite.example.web.ItemDto;

/**
 * The service utilities as the example's UtilController calls them (Redis up).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class UtilControllerTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void cachePasswordUploadAndLockedJob() {
        String id = UUID.randomUUID().toString();
        ItemDto loaded = rest.getForObject("/util/item/" + id, ItemDto.class);
        // An equal loadedAt on the second read shows it came from the cache; after the DELETE the
        // next read is loaded again and carries a new value.
        assertEquals(loaded.getLoadedAt(), rest.getForObject("/util/item/" + id, ItemDto.class).getLoadedAt());
        rest.delete("/util/item/" + id);
        assertNotEquals(loaded.getLoadedAt(), rest.getForObject("/util/item/" + id, ItemDto.class).getLoadedAt());

        String digest = rest.postForObject("/util/password?password=pw1", null, String.class);
        // The digest is checked only for this marker, not for its full form.
        assertTrue(digest.contains("$HSHA256$:"), digest);
        MultiValueMap<String, String> check = new LinkedMultiValueMap<>();
        // The body was read as a JSON string, so it keeps its quotes; they are stripped before the
        // digest is posted back as a form field.
        check.add("digest", digest.replace("\"", ""));
        check.add("password", "pw1");
        assertEquals(Boolean.TRUE, rest.postForObject("/util/password/check", check, Boolean.class));

        MultiValueMap<String, Object> upload = new LinkedMultiValueMap<>();
        // Overriding getFilename gives the part a filename, so the multipart body sends it as a
        // file rather than as a plain value.
        upload.add("file", new ByteArrayResource(id.getBytes(StandardCharsets.UTF_8)) {
            @Override
            public String getFilename() {
                return "a.txt";
            }
        });
        assertTrue(rest.postForObject("/util/upload", upload, String.class).contains("a.txt"));
        // Uploading the same bytes a second time returns the already-uploaded message instead of
        // the filename.
        assertTrue(rest.postForObject("/util/upload", upload, String.class).contains("文件已经上传过"));

        // The first job call holds its lock for about 1500 ms on another thread. The 500 ms sleep
        // lets it take the lock before a second call for the same id, which must return false. The
        // first call then completes with true.
        CompletableFuture<Boolean> running = CompletableFuture.supplyAsync(
                () -> rest.postForObject("/util/job/" + id + "?workMillis=1500", null, Boolean.class));
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        assertFalse(rest.postForObject("/util/job/" + id, null, Boolean.class));
        assertTrue(running.join());
    }
}

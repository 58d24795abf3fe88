/*
 * Demonstrates the service utilities over HTTP. item reads through the CacheHelper under the key
 * example:item:<id> and builds the item with loadItem on a miss, and evict removes that same key.
 * The two password calls build and check digests with PasswordDigest.DEFAULT. upload hands the
 * file to MultipartFileUtil, and job sleeps for workMillis under a lock shared across instances.
 */
package org.cyralio.lite.example.web;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.cyralio.lite.service.cache.CacheHelper;
import org.cyralio.lite.service.util.LockUtil;
import org.cyralio.lite.service.util.MultipartFileUtil;
import org.cyralio.lite.service.util.PasswordDigest;

/**
 * 工具示例: cached reads, password digests, upload de-duplication and a job run under a lock.
 */
@RestController
@RequestMapping("/util")
public class UtilController {

    private final CacheHelper cacheHelper;

    public UtilController(CacheHelper cacheHelper) {
        this.cacheHelper = cacheHelper;
    }

    /**
     * Loaded once, then answered from Redis until evicted.
     */
    @GetMapping("/item/{id}")
    public ItemDto item(@PathVariable String id) {
        // The id reaches loadItem only on a miss. Repeated calls return the same loadedAt until
        // evict or the timeout drops the entry.
        return cacheHelper.get("example:item:" + id, id, this::loadItem);
    }

    @DeleteMapping("/item/{id}")
    public void evict(@PathVariable String id) {
        // The key must be built exactly as in item, or the cached entry stays.
        cacheHelper.remove("example:item:" + id);
    }

    private ItemDto loadItem(String id) {
        ItemDto item = new ItemDto();
        item.setId(id);
        item.setName("item " + id);
        item.setLoadedAt(System.currentTimeMillis());
        return item;
    }

    @PostMapping("/password")
    public String password(@RequestParam String password) {
        return PasswordDigest.DEFAULT.buildPassword(password);
    }

    @PostMapping("/password/check")
    public boolean checkPassword(@RequestParam String digest, @RequestParam String password) {
        return PasswordDigest.DEFAULT.validPassword(digest, password);
    }

    /**
     * The same file sent again within 4 hours is refused.
     */
    @PostMapping("/upload")
    public String upload(@RequestParam MultipartFile file) {
        // The result is the original file name, a space, and the file's MD5.
        return MultipartFileUtil.handle(file, f -> f.getOriginalFilename() + " " + MultipartFileUtil.getMd5(f));
    }

    /**
     * Runs the job unless another caller (on any instance) is running the job with this key.
     */
    @PostMapping("/job/{key}")
    public boolean job(@PathVariable String key, @RequestParam(defaultValue = "0") long workMillis) {
        // The lock name is example:job:<key>, so jobs with different keys do not contend. The
        // boolean is tryExecute's answer.
        return LockUtil.tryExecute("example:job:" + key, () -> {
            try {
                Thread.sleep(workMillis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it, so code further up the
                // thread can still see it.
                Thread.currentThread().interrupt();
            }
        });
    }
}

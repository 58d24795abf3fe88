package org.cyralio.lite.example.asynctask;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.springframework.web.multipart.MultipartFile;
import org.cyralio.lite.sdk.asynctask.AsyncTaskReference;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskSingleContext;
import org.cyralio.lite.sdk.asynctask.handler.fileimport.AsyncImportTaskHandler;

/**
 * 导入: the uploaded text file is read into its non-blank lines at once; the task then handles the
 * lines in the background and answers how many there were.
 */
@AsyncTaskReference(domain = DemoImportTaskHandler.DOMAIN)
public class DemoImportTaskHandler extends AsyncImportTaskHandler<List<String>> {

    public static final String DOMAIN = "DEMO_IMPORT";

    @Override
    @SneakyThrows
    protected List<String> readFileData(MultipartFile file) {
        return new String(file.getBytes(), StandardCharsets.UTF_8).lines().filter(l -> !l.isBlank()).toList();
    }

    @Override
    public List<String> deserialize(String content) {
        return JSON.parseArray(content, String.class);
    }

    @Override
    public void handle(AsyncTaskSingleContext<List<String>> asyncTaskContext, List<String> lines) {
        asyncTaskContext.setTotalProcess(lines.size());
        for (int i = 0; i < lines.size(); i++) {
            asyncTaskContext.updateProcess(i + 1, lines.get(i));
        }
        asyncTaskContext.setHandleResult(Map.of("lines", lines.size()));
    }
}

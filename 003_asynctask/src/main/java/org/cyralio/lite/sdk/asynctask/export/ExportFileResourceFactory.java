/*
 * Creates file-backed export resources, each on a new temporary file in one folder. The shared
 * INSTANCE uses a fixed folder, which is created when this class is first loaded.
 */
package org.cyralio.lite.sdk.asynctask.export;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;

import java.io.File;

public class ExportFileResourceFactory implements ExportResourceFactory {

    private static final File TEMP_FOLDER = new File("/var/log/app/exportTemp");

    public static final ExportResourceFactory INSTANCE = new ExportFileResourceFactory(TEMP_FOLDER);

    private final File folder;

    public ExportFileResourceFactory(String fileFolder) {
        this(new File(fileFolder));
    }

    public ExportFileResourceFactory(File folder) {
        this.folder = folder;
        // Creates the folder and any missing parents up front, because FileOutputStream does not
        // create directories.
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    @Override
    public ExportResource create() {
        // The name is a fresh MyBatis-Plus IdWorker ID plus ".tmp"; the file is made only when an
        // output stream is opened.
        return new ExportFileResource(folder, IdWorker.getIdStr() + ".tmp");
    }
}

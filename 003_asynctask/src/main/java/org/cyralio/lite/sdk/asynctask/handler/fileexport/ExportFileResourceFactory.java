/*
 * Creates file-backed export resources inside a temporary folder, naming each file with a new
 * IdWorker.getIdStr() value plus ".tmp", so concurrent exports write to separate files.
 */
package org.cyralio.lite.sdk.asynctask.handler.fileexport;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;

import java.io.File;

public class ExportFileResourceFactory implements ExportResourceFactory {
    /**
     * Shared default that AsyncExportTaskHandler falls back to when no factory bean is wired;
     * building it at class initialization also creates its folder.
     */
    public static final ExportResourceFactory INSTANCE = new ExportFileResourceFactory("/var/log/app/exportTemp");
    
    private final File tempFolder;
    
    public ExportFileResourceFactory(String tempFolder) {
        this(new File(tempFolder));
    }
    public ExportFileResourceFactory(File tempFolder) {
        this.tempFolder = tempFolder;
        // Creates the folder and any missing parent folders once, at construction time, rather
        // than on every call to create.
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }
    }

    @Override
    public ExportResource create() {
        return new ExportFileResource(tempFolder, IdWorker.getIdStr() + ".tmp");
    }
}

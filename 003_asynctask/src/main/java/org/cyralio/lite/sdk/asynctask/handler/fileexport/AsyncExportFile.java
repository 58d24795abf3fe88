/*
 * Serializable value pairing a stored file's name with the URL it can be fetched from;
 * AsyncExportFileUploader in this package returns one after an upload.
 */
package org.cyralio.lite.sdk.asynctask.handler.fileexport;

import java.io.Serializable;

public class AsyncExportFile implements Serializable {
    private static final long serialVersionUID = -5378551107492668001L;

    private String fileName;
    private String fileUrl;
    public String getFileName() {
        return fileName;
    }
    public String getFileUrl() {
        return fileUrl;
    }
    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }
    public void setFileUrl(final String fileUrl) {
        this.fileUrl = fileUrl;
    }
    /**
     * The empty constructor leaves both fields null, so an instance can be built first and filled
     * in later through the setters.
     */
    public AsyncExportFile() {
    }
    public AsyncExportFile(final String fileName, final String fileUrl) {
        this.fileName = fileName;
        this.fileUrl = fileUrl;
    }
    
}

/*
 * Keeps export content in one file on disk. Every stream it opens is recorded so that close can
 * shut them all and then delete the file. The file exists only for the life of this resource.
 */
package org.cyralio.lite.sdk.asynctask.export;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ExportFileResource implements ExportResource {

    private final File file;

    /**
     * Holds every stream opened on the file, whether or not the caller has closed it, so close can
     * close any still open.
     */
    private final List<Closeable> ioStreams;

    public ExportFileResource(File folder, String filename) {
        this(new File(folder, filename));
    }

    public ExportFileResource(File file) {
        this.file = file;
        this.ioStreams = new ArrayList<>(2);
    }

    @Override
    public Object rawResource() {
        return this.file;
    }

    @Override
    public OutputStream createOutputStream() throws FileNotFoundException {
        // FileOutputStream truncates an existing file, so each new output stream overwrites what
        // was written before.
        OutputStream outputStream = new FileOutputStream(this.file);
        this.ioStreams.add(outputStream);
        return outputStream;
    }

    @Override
    public InputStream createInputStream() throws FileNotFoundException {
        // Each input stream reads the file from its first byte.
        InputStream inputStream = new FileInputStream(this.file);
        this.ioStreams.add(inputStream);
        return inputStream;
    }

    @Override
    public void close() {
        // Close errors are swallowed so that one failing stream does not stop the others from
        // closing or the file from being deleted.
        for (Closeable ioStream : this.ioStreams) {
            try {
                ioStream.close();
            } catch (Throwable e) {
                // Ignore
            }
        }
        // The file is deleted after its streams are closed; a delete failure, such as the file
        // never having been written, is ignored.
        try {
            Files.delete(this.file.toPath());
        } catch (Throwable e) {
            // Ignore
        }
    }
}

/*
 * Export resource backed by a single file: it opens file streams on demand and keeps track of each
 * one, and on close it shuts them all and deletes the file, so the file only lives for one export.
 */
package org.cyralio.lite.sdk.asynctask.handler.fileexport;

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
     * Holds every stream opened through this resource, so close can release them all; the list
     * starts with room for two, one for writing and one for reading.
     */
    private final List<Closeable> ioStreams;
    public ExportFileResource(File folder, String fileName) {
        this(new File(folder, fileName));
    }
    public ExportFileResource(File file) {
        this.file = file;
        this.ioStreams = new ArrayList<>(2);
    }

    @Override
    public Object rawResource() {
        return file;
    }

    @Override
    public OutputStream createOutputStream() throws FileNotFoundException {
        // FileOutputStream truncates an existing file, so opening a second output stream starts
        // the content over from empty.
        OutputStream stream = new FileOutputStream(file);
        ioStreams.add(stream);
        return stream;
    }

    @Override
    public InputStream createInputStream() throws FileNotFoundException {
        InputStream stream = new FileInputStream(file);
        ioStreams.add(stream);
        return stream;
    }

    @Override
    public void close() {
        // Errors while closing are swallowed, so one failing stream cannot stop the other streams
        // from closing or the file from being deleted.
        for (Closeable stream : ioStreams) {
            try {
                stream.close();
            } catch (Throwable e) {
                // ignore it
            }
        }
        try {
            // The streams are closed before this delete, which lets it succeed on platforms that
            // refuse to delete open files; a missing file or any other error is ignored.
            Files.delete(file.toPath());
        } catch (Throwable e) {
            // ignore it
        }
    }

}

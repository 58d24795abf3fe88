/*
 * In-memory export resource: output collects in a byte buffer that starts at 4096 bytes and is
 * read back as a byte-array stream, so there is no disk file to clean up.
 */
package org.cyralio.lite.sdk.asynctask.handler.fileexport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ExportBufferResource implements ExportResource {
    
    private ByteArrayOutputStream outputStream;
    
    public ExportBufferResource() {
        outputStream = new ByteArrayOutputStream(4096);
    }
    
    @Override
    public Object rawResource() {
        return outputStream;
    }
    @Override
    public OutputStream createOutputStream() {
        // Each call clears the bytes written earlier and returns the same buffer, so a second
        // writer overwrites the data instead of appending to it.
        outputStream.reset();
        return outputStream;
    }
    @Override
    public InputStream createInputStream() {
        // Copies the bytes written so far into a new array, so writes made after this call do not
        // appear in the stream it returns.
        return new ByteArrayInputStream(outputStream.toByteArray());
    }
    @Override
    public void close() {
        outputStream = null;
    }
    
}

/*
 * Keeps export content in memory. Data written to the output stream is held in one growable byte
 * buffer, and each input stream reads a copy of the bytes written so far.
 */
package org.cyralio.lite.sdk.asynctask.export;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ExportBufferResource implements ExportResource {

    private ByteArrayOutputStream outputStream;

    public ExportBufferResource() {
        this.outputStream = new ByteArrayOutputStream(4 * 1024);
    }

    @Override
    public Object rawResource() {
        return this.outputStream;
    }

    @Override
    public OutputStream createOutputStream() {
        // Clearing the buffer means each new output stream starts empty and drops earlier content;
        // the same buffer instance is returned each time.
        this.outputStream.reset();
        return this.outputStream;
    }

    @Override
    public InputStream createInputStream() {
        // A snapshot: bytes written after this call are not seen by the returned stream.
        return new ByteArrayInputStream(this.outputStream.toByteArray());
    }

    @Override
    public void close() {
        // Dropping the buffer means no method may be called after close.
        this.outputStream = null;
    }
}

/*
 * Target of the export writing, opening the output stream that receives the bytes.
 */
package org.cyralio.lite.sdk.asynctask.handler.fileexport;

import java.io.IOException;
import java.io.OutputStream;

public interface ExportOutputResource {
    public OutputStream createOutputStream() throws IOException;
}

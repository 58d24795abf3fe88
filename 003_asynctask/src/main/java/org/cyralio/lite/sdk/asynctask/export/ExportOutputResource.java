/*
 * Target for writing export content; each call opens a new stream.
 */
package org.cyralio.lite.sdk.asynctask.export;

import java.io.IOException;
import java.io.OutputStream;

public interface ExportOutputResource {

    OutputStream createOutputStream() throws IOException;

}

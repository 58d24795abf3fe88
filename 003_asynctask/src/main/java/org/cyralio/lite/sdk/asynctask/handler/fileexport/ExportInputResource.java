/*
 * Source of the exported bytes, able to open an input stream that reads them back.
 */
package org.cyralio.lite.sdk.asynctask.handler.fileexport;

import java.io.IOException;
import java.io.InputStream;

public interface ExportInputResource {

    public InputStream createInputStream() throws IOException;
}

/*
 * Source of readable export content; each call opens a new stream.
 */
package org.cyralio.lite.sdk.asynctask.export;

import java.io.IOException;
import java.io.InputStream;

public interface ExportInputResource {

    InputStream createInputStream() throws IOException;

}

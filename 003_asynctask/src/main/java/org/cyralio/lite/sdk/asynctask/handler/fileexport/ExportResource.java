/*
 * Joins writing, reading back and closing into one resource; rawResource exposes what backs it,
 * such as a buffer or a file.
 */
package org.cyralio.lite.sdk.asynctask.handler.fileexport;

public interface ExportResource extends AutoCloseable, ExportOutputResource, ExportInputResource {
    public Object rawResource();
}
